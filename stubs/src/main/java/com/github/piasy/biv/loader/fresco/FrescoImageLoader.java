// Stand-in for BigImageViewer's FrescoImageLoader (module not served): fetches the image's encoded bytes through the
// Fresco image pipeline (Fresco.initialize must have run) into a temp file that BigImageView shows and later deletes.
package com.github.piasy.biv.loader.fresco;

import android.content.Context;
import android.net.Uri;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferInputStream;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;
import com.github.piasy.biv.loader.ImageLoader;
import com.github.piasy.biv.metadata.ImageInfoExtractor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FrescoImageLoader implements ImageLoader {
    private final Context appContext;
    private final Map<Integer, DataSource<?>> requests = new ConcurrentHashMap<>();

    private FrescoImageLoader(Context context) {
        appContext = context.getApplicationContext();
    }

    public static FrescoImageLoader with(Context context) {
        return new FrescoImageLoader(context);
    }

    @Override
    public void loadImage(int requestId, Uri uri, Callback callback) {
        // Every load here goes through the pipeline and ends in onCacheMiss with a new temp file.
        // The library's loader first looks in Fresco's disk cache, and when the file is there it
        // answers onCacheHit and onSuccess with that file, without calling onStart.
        cancel(requestId);
        DataSource<CloseableReference<PooledByteBuffer>> source =
                Fresco.getImagePipeline().fetchEncodedImage(ImageRequest.fromUri(uri), null);
        requests.put(requestId, source);
        callback.onStart();
        source.subscribe(new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> ds) {
                if (!ds.isFinished()) return;
                requests.remove(requestId);
                CloseableReference<PooledByteBuffer> ref = ds.getResult();
                try {
                    if (ref == null) throw new Exception("no image at " + uri);
                    File file = File.createTempFile("biv", ".img", appContext.getCacheDir());
                    try (InputStream in = new PooledByteBufferInputStream(ref.get()); OutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                    }
                    callback.onFinish();
                    callback.onCacheMiss(ImageInfoExtractor.getImageType(file), file);
                    callback.onSuccess(file);
                } catch (Exception e) {
                    callback.onFail(e);
                } finally {
                    CloseableReference.closeSafely(ref);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> ds) {
                requests.remove(requestId);
                Throwable t = ds.getFailureCause();
                callback.onFail(t instanceof Exception ? (Exception) t : new Exception(t));
            }

            @Override
            public void onProgressUpdate(DataSource<CloseableReference<PooledByteBuffer>> ds) {
                callback.onProgress((int) (ds.getProgress() * 100));
            }
        }, CallerThreadExecutor.getInstance());
    }

    @Override
    public void prefetch(Uri uri) {
        Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(uri), null);
    }

    @Override
    public void cancel(int requestId) {
        DataSource<?> s = requests.remove(requestId);
        if (s != null) s.close();
    }

    @Override
    public void cancelAll() {
        for (Integer id : requests.keySet()) cancel(id);
    }
}
