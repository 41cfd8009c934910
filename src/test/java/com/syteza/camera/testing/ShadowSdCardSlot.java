package com.syteza.camera.testing;

/*
 * Stand-in for a device's SD card slot: the removable volume the platform reports when a card is
 * in (StorageManager's public volume list and its hidden VolumeInfo/DiskInfo view), and the
 * mount/eject broadcasts. Robolectric's StorageManager knows no disks.
 */

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.storage.DiskInfo;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.os.storage.VolumeInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowStorageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Implements(StorageManager.class)
public class ShadowSdCardSlot extends ShadowStorageManager {
    private static final List<VolumeInfo> sVolumes = new ArrayList<>();

    @Implementation
    protected List<VolumeInfo> getVolumes() {
        return new ArrayList<>(sVolumes);
    }

    /** A card with this file-system uuid goes in at root and is mounted; the system says so. */
    public static void insert(Context context, File root, String fsUuid) {
        root.mkdirs();
        VolumeInfo info = new VolumeInfo("public:179,1", VolumeInfo.TYPE_PUBLIC,
                new DiskInfo("disk:179,0", DiskInfo.FLAG_SD), null);
        info.path = root.getPath();
        sVolumes.add(info);
        StorageManager storageManager = context.getSystemService(StorageManager.class);
        ((ShadowStorageManager) org.robolectric.shadow.api.Shadow.extract(storageManager)).addStorageVolume(
                new StorageVolume("public:179,1", root, root, "SD card", false, true, false, false,
                        false, 0L, Process.myUserHandle(), null, fsUuid, Environment.MEDIA_MOUNTED));
        ShadowStatFs.registerStats(root, 1 << 20, 1 << 19, 1 << 19);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(root)));
    }

    /** The card is taken out: only the other volumes stay, and the system says the card went. */
    public static void eject(Context context, File root) {
        sVolumes.clear();
        StorageManager storageManager = context.getSystemService(StorageManager.class);
        List<StorageVolume> others = new ArrayList<>();
        for (StorageVolume volume : storageManager.getStorageVolumes()) {
            if (!volume.isRemovable()) {
                others.add(volume);
            }
        }
        ShadowStorageManager shadow = org.robolectric.shadow.api.Shadow.extract(storageManager);
        shadow.resetStorageVolumeList();
        for (StorageVolume volume : others) {
            shadow.addStorageVolume(volume);
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.fromFile(root)));
    }

    @Resetter
    public static void reset() {
        sVolumes.clear();
        ShadowStorageManager.reset();
    }
}
