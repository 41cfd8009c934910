package com.syteza.camera.smartscanner.view

import android.os.Message

import com.syteza.camera.smartscanner.pdf.PDFHelper

import java.io.File

public class SaveAsPdfCallback(private val isShare: Boolean, private val scannerLayout: ScannerLayout) : PDFHelper.GenerateCallBack {
        /**
         * When sharing, this acts directly on the layout. When saving, it posts what=0 with the
         * file, and a failure posts what=1. A failure while sharing only dismisses the loading
         * dialog, posted so it runs after the dialog has been shown.
         */
        override fun onGenerateSuccess(file: File) {
            if (isShare) {
                scannerLayout.dismissLoadingDialog()
                scannerLayout.shareAsPdf(file.absolutePath)
            } else {
                val msg = scannerLayout.mHandler.obtainMessage()
                msg.what = 0
                msg.obj = file
                scannerLayout.mHandler.sendMessage(msg)
            }
        }

        override fun onGenerateFail() {
            if (isShare) {
                scannerLayout.post { scannerLayout.dismissLoadingDialog() }
            } else {
                val msg = scannerLayout.mHandler.obtainMessage()
                msg.what = 1
                scannerLayout.mHandler.sendMessage(msg)
            }
        }
    }
