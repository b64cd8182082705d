/*
 * Stores string values as files in a cache directory, one file per key. A value may begin with an
 * expiry header. One instance per directory and process id is held in a static map. put and get go
 * through the inner DiskStore, which tracks total size, file count and last-use times, and deletes
 * the least recently used files once the count or size limit would be passed. Reads refresh a
 * file's last-use time, and a value found expired on read is deleted and returned as null.
 */
package com.welranex.app.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class FileCache {

    /**
     * Shared by every caller in the process and filled only by getInstance.
     */
    private static Map<String, FileCache> instances = new HashMap<>();
    private DiskStore store;

    public static FileCache getInstance(Context context) {
        return getInstance(context, "ACache");
    }

    public static FileCache getInstance(Context context, String cacheName) {
        File cacheDir = new File(context.getCacheDir(), cacheName);
        // Caps the cache at 50,000,000 bytes and leaves the file count effectively unlimited.
        return getInstance(cacheDir, 50 * 1000 * 1000, Integer.MAX_VALUE);
    }

    public static FileCache getInstance(File cacheDir, long maxSize, int maxCount) {
        // The key joins the absolute directory path with the process id, so the same directory
        // opened from another process gets its own instance and its own counters.
        String key = cacheDir.getAbsoluteFile() + processKey();
        FileCache manager = instances.get(key);
        if (manager == null) {
            manager = new FileCache(cacheDir, maxSize, maxCount);
            instances.put(cacheDir.getAbsolutePath() + processKey(), manager);
        }
        return manager;
    }

    private static String processKey() {
        return "_" + android.os.Process.myPid();
    }

    private FileCache(File cacheDir, long maxSize, int maxCount) {
        // Fails at construction when the directory can neither be found nor created, so every
        // later file operation has a directory to work in.
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            throw new RuntimeException("can't make dirs in " + cacheDir.getAbsolutePath());
        }
        this.store = new DiskStore(cacheDir, maxSize, maxCount);
    }

    // =======================================
    // ============ String数据 读写 ==============
    // =======================================

    /**
     * 保存 String数据 到 缓存中
     * @param key 保存的key
     * @param value 保存的String数据
     */
    public void put(String key, String value) {
        File file = store.getFile(key);
        BufferedWriter out = null;
        // The earlier file of the key leaves the counts before the new one is admitted.
        store.remove(key);
        try {
            // The value is written exactly as given; put adds no expiry header, so the value only
            // expires if it already starts with one.
            out = new BufferedWriter(new FileWriter(file), 1024);
            out.write(value);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Sits in finally so the file is counted even when the write failed; its size is
            // whatever length is on disk.
            store.admitFile(file);
        }
    }

    /**
     * 读取 保存的String数据
     * @param key 保存的key
     * @return 保存的String数据，不存在或已过期时为null
     */
    public String get(String key) {
        // touch marks the key as just used before reading, which pushes it back in eviction order.
        File file = store.touch(key);
        String result = null;
        if (file.exists()) {
            BufferedReader br = null;
            boolean expired = false;
            try {
                br = new BufferedReader(new FileReader(file));
                StringBuilder readString = new StringBuilder();
                char[] buffer = new char[1024];
                int count;
                // Read as characters, so a multi-line value keeps its line breaks.
                while ((count = br.read(buffer)) != -1) {
                    readString.append(buffer, 0, count);
                }
                // A header whose numbers cannot be parsed throws NumberFormatException, which is
                // caught below, so get returns null without deleting the file.
                if (ExpiryHeader.isExpired(readString.toString())) {
                    expired = true;
                } else {
                    result = ExpiryHeader.stripHeader(readString.toString());
                }
            } catch (IOException | NumberFormatException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (br != null) {
                        br.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (expired) {
                // Deleted only after the reader is closed, and it goes through remove so the size
                // and count stay in step.
                remove(key);
            }
        }
        return result;
    }

    /**
     * 移除指定 缓存
     * @param key 保存的key
     * @return 是否删除成功
     */
    public boolean remove(String key) {
        return store.remove(key);
    }

    private static class ExpiryHeader {

        /**
         * Converts the text with the platform's default charset, the same one FileWriter and
         * FileReader use here.
         */
        private static boolean isExpired(String result) {
            return isExpired(result.getBytes());
        }

        private static boolean isExpired(byte[] readBytes) {
            String[] headerAndValue = splitHeader(readBytes);
            if (headerAndValue == null || headerAndValue.length != 2) {
                return false;
            }
            String saveTimeString = headerAndValue[0];
            while (saveTimeString.startsWith("0")) {
                saveTimeString = saveTimeString.substring(1, saveTimeString.length());
            }
            long saveTime = Long.valueOf(saveTimeString);
            long deltaExpire = Long.valueOf(headerAndValue[1]);
            long now = System.currentTimeMillis();
            // The expiry is in seconds and the save time in milliseconds; for example, a value
            // saved at T with expiry 60 is expired once now passes T + 60000.
            if (now > saveTime + deltaExpire * 1000) {
                return true;
            }
            return false;
        }


        /**
         * 去除字符串的头文件
         */
        private static String stripHeader(String str) {
            if (str == null) {
                return null;
            }
            byte[] bytes = str.getBytes();
            if (!hasHeader(bytes)) {
                return str;
            }
            int firstSpaceIndex = str.indexOf(' ');
            // Example: "1234567890123-60 hi" has save time 1234567890123 and expiry 60, and strips
            // to "hi".
            return str.substring(firstSpaceIndex + 1, str.length());
        }

        /**
         * 是否有字符串的头文件
         */
        private static boolean hasHeader(byte[] bytes) {
            // At least 16 bytes are needed: 13 digits, the dash, one expiry digit and the space.
            if (bytes == null || bytes.length <= 15) {
                return false;
            }
            // 头部格式: 13位保存时间 + '-' + 过期秒数 + ' '
            if (bytes[13] == '-' && indexOf(bytes, ' ') > 14) {
                return true;
            }
            return false;
        }


        /**
         * 切分 字符串的头文件
         */
        private static String[] splitHeader(byte[] bytes) {
            if (!hasHeader(bytes)) {
                return null;
            }
            int firstSpaceIndex = indexOf(bytes, ' ');
            String saveTimeMillis = new String(copyRange(bytes, 0, 13));
            // The expiry digits lie between the dash at index 13 and the first space; hasHeader
            // guarantees at least one of them.
            String deleteAfter = new String(copyRange(bytes, 14, firstSpaceIndex));
            return new String[] { saveTimeMillis, deleteAfter };
        }

        private static int indexOf(byte[] bytes, char c) {
            for (int i = 0; i < bytes.length; i++) {
                if (bytes[i] == c) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * 拷贝某段子节组
         */
        private static byte[] copyRange(byte[] original, int from, int to) {
            int newLength = to - from;
            if (newLength < 0) {
                throw new IllegalArgumentException(from + " > " + to);
            }
            byte[] copy = new byte[newLength];
            // Math.min stops the copy at the end of the array; any bytes past it stay zero.
            System.arraycopy(original, from, copy, 0, Math.min(original.length - from, newLength));
            return copy;
        }
    }

    /**
     * Holds the bookkeeping for one cache directory. The counters are atomic and the time map is
     * synchronized because the startup scan fills them from another thread.
     */
    public class DiskStore {

        /**
         * 目录
         */
        protected File directory;

        /**
         * 总缓存大小
         */
        private final AtomicLong totalSize;

        /**
         * 总文件数目
         */
        private final AtomicInteger fileCount;

        /**
         * 总缓存大小限制
         */
        private final long maxSize;

        /**
         * 最大缓存数目
         */
        private final int maxCount;

        /**
         * 文件最后修改时间
         */
        private final Map<File, Long> fileTimes = Collections.synchronizedMap(new HashMap<File, Long>());


        private DiskStore(File directory, long maxSize, int maxCount) {
            this.directory = directory;
            this.maxSize = maxSize;
            this.maxCount = maxCount;
            totalSize = new AtomicLong();
            fileCount = new AtomicInteger();
            loadExistingFiles();
        }

        /**
         * 加载文件
         */
        private void loadExistingFiles() {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The scan runs on its own thread so the constructor returns at once; the
                    // counters are set only when the scan ends, and until then they read zero.
                    int totalSize = 0;
                    int fileCount = 0;
                    File[] existingFiles = directory.listFiles();
                    // listFiles gives null when the directory cannot be listed; the counters then
                    // stay at zero.
                    if (existingFiles == null) {
                        return;
                    }
                    for (File file : existingFiles) {
                        totalSize += fileSize(file);
                        fileCount += 1;
                        fileTimes.put(file, file.lastModified());
                    }
                    DiskStore.this.totalSize.set(totalSize);
                    DiskStore.this.fileCount.set(fileCount);
                }
            });
            thread.start();
        }

        /**
         * 拿取一个文件进行存储
         */
        private void admitFile(File file) {
            // Example: with maxCount 3 and 3 files, newCount becomes 4, one file is evicted and
            // the count drops to 2, the next pass gives 3 and stops, and the final add brings the
            // count back to 3.
            int newCount = fileCount.get();
            while (true) {
                newCount += 1;
                if (newCount <= maxCount) {
                    break;
                }
                long freed = evictOldest();
                totalSize.addAndGet(-freed);
                newCount = fileCount.addAndGet(-1);
            }
            fileCount.addAndGet(1);
            long newSize = fileSize(file);
            long current = totalSize.get();
            // Evicts oldest files until the new file fits; for example, with maxSize 100, current
            // 90 and a 20-byte file, files are removed until at most 80 bytes remain.
            while (current + newSize > maxSize) {
                long freed = evictOldest();
                current = totalSize.addAndGet(-freed);
            }
            totalSize.addAndGet(newSize);
            Long now = System.currentTimeMillis();
            // The file's modified time and the map get the same value, so a later startup scan
            // restores the same eviction order.
            file.setLastModified(now);
            fileTimes.put(file, now);
        }

        private File touch(String key) {
            File file = getFile(key);
            Long now = System.currentTimeMillis();
            file.setLastModified(now);
            // A key without a file gets no entry, which eviction could never delete.
            if (file.exists()) {
                fileTimes.put(file, now);
            }
            return file;
        }

        private File getFile(String key) {
            String path = "" + key.hashCode();
            File file = new File(directory, path);
            return file;
        }

        private boolean remove(String key) {
            File file = touch(key);
            // The size is read before the delete because a deleted file reports length 0; if there
            // is no file to delete, false is returned and the counters are left as they were.
            long size = fileSize(file);
            if (!file.delete()) {
                return false;
            }
            fileTimes.remove(file);
            totalSize.addAndGet(-size);
            fileCount.addAndGet(-1);
            return true;
        }

        /**
         * 删除最早存储的文件
         * @return 被删除文件的大小
         */
        private long evictOldest() {
            long fileSize;
            if (fileTimes.isEmpty()) {
                return 0;
            }
            File oldest = null;
            Long oldestAge = null;
            Set<Map.Entry<File, Long>> sets = fileTimes.entrySet();
            // Iterating a synchronized map's view needs the map's own lock, or a put from the scan
            // thread could break the iteration.
            synchronized (fileTimes) {
                for (Map.Entry<File, Long> entry : sets) {
                    if (oldest == null) {
                        oldest = entry.getKey();
                        oldestAge = entry.getValue();
                    }
                    else {
                        Long age = entry.getValue();
                        if (age < oldestAge) {
                            oldest = entry.getKey();
                            oldestAge = age;
                        }
                    }
                }
            }

            // The size is read before the delete, since afterwards the length would read 0.
            fileSize = fileSize(oldest);
            if (oldest.delete()) {
                fileTimes.remove(oldest);
            }
            return fileSize;
        }


        private long fileSize(File f) {
            return f.length();
        }
    }

}
