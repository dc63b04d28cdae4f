/*
 * Shrinks images into an images folder under the app cache directory, capped at 612x816 and
 * re-encoded as JPEG at a configurable quality. compressToCache handles one file through
 * ImageUtils. compressAll maps many files through it in an RxJava Single, passes GIFs through
 * unchanged and collects (original, result) pairs in input order.
 */
package com.pritaren.galileo.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;

import io.reactivex.Single;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

public class ImageCompressor {

    private String cacheDir;
    private int maxWidth = 612;
    private int maxHeight = 816;
    private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
    private int quality = 80;

    public ImageCompressor(Context context) {
        // The directory is not created here; compressAndSave makes it on the first write.
        cacheDir = context.getCacheDir().getPath() + File.separator + "images";
    }

    public ImageCompressor setQuality(int quality) {
        this.quality = quality;
        return this;
    }


    /**
     * Files with the same name overwrite each other in the cache, because fileName alone picks the
     * target.
     */
    public File compressToCache(File f, String fileName) throws IOException {
        return ImageUtils.compressAndSave(f, maxWidth, maxHeight, format, quality,
                cacheDir + File.separator + fileName);
    }


    public Single<ArrayList<Pair<File, File>>> compressAll(final File... files) {
        return io.reactivex.Observable.fromArray(files).map(new Function<File, Pair<File, File>>() {
            @Override
            public Pair<File, File> apply(File file) throws IOException {
                File res;
                if (ImageUtils.isGif(file)) {
                    res = file;
                } else {
                    res = compressToCache(file, file.getName());
                }
                return new Pair<>(file, res);
            }
        }).collect(new Callable<ArrayList<Pair<File, File>>>() {
            @Override
            public ArrayList<Pair<File, File>> call() {
                return new ArrayList<>(files.length);
            }
        }, new BiConsumer<ArrayList<Pair<File, File>>, Pair<File, File>>() {
            @Override
            public void accept(ArrayList<Pair<File, File>> list, Pair<File, File> item) {
                list.add(item);
            }
        });
    }
}
