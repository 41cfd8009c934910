/*
 * Runs once the picture animation ends. It hides the animating view, shows the save layout with
 * the bitmap and disables its click. It then either starts a PDF save or sends a message code to
 * the layout's handler.
 */
package com.syteza.camera.smartscanner.view

import android.animation.Animator
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import com.syteza.camera.smartscanner.R

public class ShowPicAnimationListener(private val view: View, private val scannerLayout: ScannerLayout, private val bitmap: Bitmap, private val isPdf: Boolean, private val filePath: String?) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {}
    override fun onAnimationEnd(animation: Animator) {
        view.visibility = View.INVISIBLE
        scannerLayout.showPdfSaveLayout(bitmap)
        val button = scannerLayout.findViewById<RelativeLayout>(R.id.pdf_save_layout)
        // Nothing in this listener makes the layout clickable again.
        button.isClickable = false
        if (isPdf) {
            // The PDF path sends no handler message from here.
            scannerLayout.saveAsPDF(false)
        } else {
            if (scannerLayout.mScannerData.isModeDoc()) {
                val handler = scannerLayout.mHandler
                val msg = handler.obtainMessage()
                // Document mode sends code 2 with the path under "filePath", or code 3 with no
                // data when the path is null.
                if (filePath != null) {
                    msg.what = 2
                    val bundle = Bundle()
                    bundle.putString("filePath", filePath)
                    msg.data = bundle
                } else {
                    msg.what = 3
                }
                handler.sendMessage(msg)
            } else {
                // Other modes always send code 4, carrying mScannerData.outPath under the same
                // "filePath" key.
                val handler = scannerLayout.mHandler
                val msg = handler.obtainMessage()
                val bundle = Bundle()
                bundle.putString("filePath", scannerLayout.mScannerData.outPath)
                msg.data = bundle
                msg.what = 4
                handler.sendMessage(msg)
            }
        }
    }

    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}
}
