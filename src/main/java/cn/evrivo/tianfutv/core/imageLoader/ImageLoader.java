/*
 * Loads bitmaps into ImageViews through an in-memory LruCache and a DiskLruCache whose keys are
 * the md5 of the path. A call either sets a memory-cached bitmap at once, or shows a default image
 * and queues a load task. A background HandlerThread takes queued tasks in FIFO or LIFO order,
 * gated by a semaphore, and starts each on a new Thread. The task decodes the image from the disk
 * cache, a URL or a local file, then posts the result to a UI handler, which sets it only if the
 * view's tag still equals the path.
 */
package cn.evrivo.tianfutv.core.imageLoader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.LruCache;
import android.widget.ImageView;

import cn.evrivo.tianfutv.core.log.L;
import cn.evrivo.tianfutv.core.utils.BitmapUtil;
import cn.evrivo.tianfutv.core.utils.CommonUtils;
import cn.evrivo.tianfutv.core.utils.CompressBitmapUtil;
import cn.evrivo.tianfutv.core.utils.ImageSizeUtil;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.concurrent.Semaphore;

/**
 * 在这个项目中要注意的是 Editor这个类，这个类代表一个正在处理的写入操作
 * 实现原理:
 * - open: 构建一个DiskLruCache实例对象
 * - editor.newOutputStream(0): 构建一个文件输出流
 * - editor.commit(): 写入成功
 * - editor.abort()  :写入失败
 * - cache.get(key) : doc对应的是DiskLruCache中的key,一般为了实现方便key为URL的md5值,
 *                    通过DiskLruCache的get方法,获取一个DiskLruCache.Snapshot实例,
 *                    通这个实例获取InputStream文件输入流来显示
 */
public class ImageLoader {

    /**
     * Runs on the background HandlerThread; each message it receives makes it take at most one
     * task from the queue.
     */
    private TaskHandler mTaskHandler;
    /**
     * Created lazily with the no-argument Handler constructor, so it is bound to the looper of the
     * thread that first calls loadImage.
     */
    private Handler mUIHandler;
    // web和本地的都适用
    private LruCache<String, Bitmap> mLruCache;
    // 硬盘缓存
    private DiskLruCache mDiskLruCache;

    // 任务队列的调度方式
    private Type mType = Type.LIFO;
    /**
     * Tasks are always appended at the tail; getTask removes from the head or the tail depending
     * on mType, and both run synchronized.
     */
    private LinkedList<Runnable> mTaskQueue;
    /**
     * Starts with threadCount permits, so at most that many worker threads hold a permit at once.
     */
    private Semaphore mSemaphore;

    /**
     * Only the first getInstance call builds the loader; arguments passed to later calls are
     * ignored.
     */
    private static ImageLoader mInstance;
    public enum Type {
        FIFO, LIFO
    }

    private ImageLoader(String diskCacheSubDir, int diskCacheSize, int threadCount, Type type) {
        init(diskCacheSubDir, diskCacheSize, threadCount, type);
    }

    private void init(String diskCacheSubDir, int diskCacheSize, int threadCount, Type type) {
        initImageCache(diskCacheSubDir, diskCacheSize);
        this.mType = type;
        mTaskQueue = new LinkedList<>();
        // 限制同时加载的线程数
        mSemaphore = new Semaphore(threadCount);
        HandlerThread handlerThread = new HandlerThread("ImageLoader",
                Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        mTaskHandler = new TaskHandler(this, handlerThread.getLooper());
    }

    private void initImageCache(String diskCacheSubDir, int diskCacheSize) {
        // Example: a 268435456-byte heap limit gives cacheMemory 33554432, a budget of 32 MB.
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        int cacheMemory = maxMemory / 8;
        // sizeOf returns bytes so it matches the byte budget; a 100x50 ARGB_8888 bitmap counts 400
        // row bytes times 50, which is 20000.
        mLruCache = new LruCache<String, Bitmap>(cacheMemory) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // line*byte
                return value.getRowBytes() * value.getHeight();
            }
        };
        // If opening fails the field stays null; later disk reads and writes then throw inside
        // their own catch blocks, so images still load without a disk cache.
        try {
            File cacheDir = CommonUtils.getDiskCacheDir(diskCacheSubDir);
            // One value per entry, which is why reads and writes use stream index 0; a different
            // app version makes DiskLruCache discard the old entries.
            mDiskLruCache = DiskLruCache.open(cacheDir, CommonUtils.getAppVersion(), 1, diskCacheSize);
        } catch (IOException ignored) {}
    }

    public DiskLruCache getDiskLruCache() {
        return mDiskLruCache;
    }

    /**
     * Defaults are the subdirectory "img", 104857600 bytes (100 MB) of disk cache, 3 concurrent
     * loads and LIFO order.
     */
    public static ImageLoader getInstance() {
        return getInstance("img", 100 * 1024 * 1024, 3, Type.LIFO);
    }

    public static ImageLoader getInstance(String diskCacheSubDir, int diskCacheSize, int threadCount, Type type) {
        if (mInstance == null) {
            synchronized (ImageLoader.class) {
                if (mInstance == null) {
                    mInstance = new ImageLoader(diskCacheSubDir, diskCacheSize, threadCount, type);
                }
            }
        }
        return mInstance;
    }

    public void loadImage(ImageView imageView, final String path, final int defaultResId, final int errorResId) {
        // Any path starting with "http", https included, takes the network branch; every other
        // path is decoded as a local file.
        boolean isFromInternet = path.startsWith("http");
        loadTarget(imageView, path, defaultResId, errorResId, isFromInternet);
    }

    private void loadDefault(ImageView imageView, int defaultResId) {
        // The default image is keyed by the md5 of its resource id, so one decoded copy is reused
        // for every view.
        String defaultResIdKey = CommonUtils.md5(String.valueOf(defaultResId));
        Bitmap defaultResIdBitmap = getBitmapFromLruCache(defaultResIdKey);
        if (defaultResIdBitmap == null) {
            defaultResIdBitmap = CompressBitmapUtil.decodeSampledBitmapFromResId(
                    ImageSizeUtil.getImageViewSize(imageView), defaultResId);
        }
        imageView.setImageBitmap(defaultResIdBitmap);
        addBitmapToLruCache(defaultResIdBitmap, defaultResIdKey);
    }

    private void loadTarget(ImageView imageView, final String path,
                            final int defaultResId, final int errorResId,
                            final boolean isFromInternet) {
        // 使用tag的目的是为了防止ListView和GridView这些，产生图片加载错乱的情况
        // 避免错乱
        imageView.setTag(path);
        if (mUIHandler == null) {
            mUIHandler = new LoadImageHandler();
        }

        // A memory hit is set right away on the calling thread and queues no task.
        Bitmap bitmap = getBitmapFromLruCache(path);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // 设置默认默认图片
            loadDefault(imageView, defaultResId);
            // 先加载显示默认图片，然后再任务栏中加载实际想显示的图片
            addTask(buildTask(imageView, path, errorResId, isFromInternet));
        }
    }

    /**
     * 加载图片过程抽取，包含了本地，和网络图片，主要是用来解耦
     */
    private Runnable buildTask(final ImageView imageView, final String path, final int errorResId,
                               final boolean isFromInternet) {
        // Runs on a new worker thread; network results are memory-cached inside
        // loadImageFromInternet, local ones on the next lines.
        return new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap;
                if (isFromInternet) {
                    // 从网络加载图片
                    bitmap = loadImageFromInternet(imageView, path);
                } else {
                    // 从本地加载图片
                    bitmap = loadImageFromLocal(imageView, path);
                    addBitmapToLruCache(bitmap, path);
                }
                refreshBitmap(imageView, bitmap, path, errorResId);
                // Returns the permit TaskHandler acquired before starting this task, letting the
                // next queued task start.
                mSemaphore.release();
            }
        };
    }

    private synchronized void addTask(Runnable runnable) {
        mTaskQueue.add(runnable);
        // Sends one message per task, and each message takes at most one task, so the queue is
        // drained one task per message.
        mTaskHandler.sendEmptyMessage(1);

    }

    private synchronized Runnable getTask() {
        Runnable runnable = null;
        if (mTaskQueue.size() != 0) {
            if (mType == Type.FIFO) {
                runnable = mTaskQueue.remove(0);
            } else if (mType == Type.LIFO) {
                // Example: with queue [A, B, C], LIFO starts C first, so the most recently
                // requested view loads first.
                runnable = mTaskQueue.remove(mTaskQueue.size() - 1);
            }
        }
        return runnable;
    }

    private Bitmap loadImageFromInternet(ImageView imageView, String path) {
        Bitmap bitmap;
        // On a disk hit the stream is decoded without sampling; on a miss the image is decoded
        // sampled from the URL and stored in both caches.
        InputStream is = getDiskCache(path);
        if (is != null) {
            bitmap = BitmapFactory.decodeStream(is);
            try { is.close(); } catch (IOException ignored) {}
            addBitmapToLruCache(bitmap, path);
        } else {
            bitmap = CompressBitmapUtil.decodeSampledBitmapFromURL(ImageSizeUtil.getImageViewSize(imageView), path);
            addBitmapToLruCache(bitmap, path);
            addBitmapToDiskCache(path, bitmap);
        }
        return bitmap;
    }

    private Bitmap loadImageFromLocal(final ImageView imageView, final String path) {
        // 压缩图片的主要函数，缩放，有利于内存结构优化
        return CompressBitmapUtil.decodeSampledBitmapFromPath(ImageSizeUtil.getImageViewSize(imageView), path);
    }

    private void refreshBitmap(ImageView imageView, Bitmap bitmap, String path, int errorResId) {
        // A failed load shows the error image, decoded at the view's size.
        if (bitmap == null) {
            bitmap = CompressBitmapUtil.decodeSampledBitmapFromResId(
                    ImageSizeUtil.getImageViewSize(imageView), errorResId);
        }

        ImageBeanHolder holder = new ImageBeanHolder();
        holder.mBitmap = bitmap;
        holder.mPath = path;
        holder.mImageView = imageView;

        // The holder carries bitmap, view and path to mUIHandler's thread, which compares path
        // with the view's tag.
        Message message = mUIHandler.obtainMessage(
                1/*msg.what*/,
                holder/*msg.obj*/);
        message.sendToTarget();
    }

    /**
     * 从内存缓存中获取图片
     */
    private Bitmap getBitmapFromLruCache(String key) {
        return mLruCache.get(key);
    }

    private void addBitmapToLruCache(Bitmap bitmap, String path) {
        // Stores only when the key is absent and the bitmap is non-null, since Android's LruCache
        // rejects null values.
        if (getBitmapFromLruCache(path) == null) {
            if (bitmap != null) {
                mLruCache.put(path, bitmap);
            }
        }
    }
    private void addBitmapToDiskCache(String path, Bitmap bitmap) {
        putDiskCache(bitmap, path);
    }

    private InputStream getDiskCache(String path) {
        // Uses the same md5 key as putDiskCache, so reads find entries written for the same path.
        String key = CommonUtils.md5(path);
        DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot =
                    mDiskLruCache.get(key);
        } catch (Exception e) {
            L.e(e);
        }

        return snapshot != null ? snapshot.getInputStream(0) : null;
    }

    /**
     * 往这个缓存中写东西，需要outputstream
     * @param bitmap 需要存入文件系统中的图片
     * @param path 需要的是一个key值
     */
    private void putDiskCache(Bitmap bitmap, String path) {
        // When bitmapToBytes returns null, nothing is written.
        byte[] bytes = BitmapUtil.bitmapToBytes(bitmap);
        if (null == bytes) {
            return;
        }
        OutputStream os = null;
        DiskLruCache.Editor editor = null;
        try {
            // DiskLruCache returns null while another edit of this key is open; the next line then
            // throws, and the catch skips abort because editor is null.
            editor = mDiskLruCache.edit(CommonUtils.md5(path));
            os = editor.newOutputStream(0);
            os.write(bytes);
            os.flush();
            // commit publishes the entry; on any exception the catch aborts the edit so no partial
            // entry remains.
            editor.commit();
        } catch (Exception e) {
            try {
                if (editor != null) {
                    editor.abort();
                }
            } catch (IOException e1) {
            }
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * 删除缓存图片
     */
    public void deleteLruCache(String path) {
        // Only the memory entry is removed; a network image is then read back from the disk cache
        // on its next load.
        mLruCache.remove(path);
    }

    private static class ImageBeanHolder {
        private Bitmap mBitmap;
        private ImageView mImageView;
        private String mPath;
    }

    /**
     * 在后台线程中取出任务并交给新线程执行
     */
    private static class TaskHandler extends Handler {

        private WeakReference<ImageLoader> mWeakReference;

        public TaskHandler(ImageLoader loader, Looper looper) {
            super(looper);
            mWeakReference = new WeakReference<>(loader);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // Blocks the handler thread until a permit is free, so further messages wait in
                // its queue.
                mWeakReference.get().mSemaphore.acquire();
            } catch (InterruptedException ignored) {
            }
            Runnable runnable = mWeakReference.get().getTask();
            if (runnable != null) {
                new Thread (runnable).start();
            } else {
                // No task was left, so the permit is given back unused.
                mWeakReference.get().mSemaphore.release();
            }
        }
    }

    static class LoadImageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            ImageBeanHolder holder = (ImageBeanHolder) msg.obj;
            Bitmap bitmap = holder.mBitmap;
            ImageView imageView = holder.mImageView;
            String path = holder.mPath;
            // A mismatched tag means the view was reused for another path, so the stale bitmap is
            // dropped.
            if (imageView.getTag().toString().equals(path)) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
