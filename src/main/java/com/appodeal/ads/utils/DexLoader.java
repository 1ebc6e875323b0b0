package com.appodeal.ads.utils;

import android.content.Context;

import com.appodeal.ads.Appodeal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import dalvik.system.DexClassLoader;

/**
 * Loads a network's classes from a dex file shipped in the app's assets.
 */
public class DexLoader {
    /**
     * Copies the asset to the code cache, loads each class through a DexClassLoader, then runs
     * onLoaded whatever the outcome, so the caller can always count the network as done.
     */
    public static void load(Context context, String dexFileName, String[] classNames, Runnable onLoaded) {
        try {
            File dexFile = new File(context.getCodeCacheDir(), dexFileName);
            InputStream in = context.getAssets().open(dexFileName);
            OutputStream out = new FileOutputStream(dexFile);
            byte[] buffer = new byte[8192];
            for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();
            DexClassLoader loader = new DexClassLoader(dexFile.getAbsolutePath(), context.getCodeCacheDir().getAbsolutePath(), null, context.getClassLoader());
            for (String className : classNames) {
                loader.loadClass(className);
            }
        } catch (Exception e) {
            Appodeal.logException(e);
        }
        onLoaded.run();
    }
}
