/*
 * Caches string values as files in one directory, optionally with an expiry, and deletes the least
 * recently used files to keep the file count and total size within limits. get() hands out one
 * FileCache per directory per process. Its LruFileStore maps each key to a file, keeps running
 * totals and a map of last-access times, and evicts from that map. write() removes the old file,
 * writes the new one, then lets enforceLimits make room and count it. CacheEntryCodec adds, checks
 * and strips the timestamp header that makes expired values vanish on read.
 */
package com.teltavik.rtd.lngh.widget;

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

/**
 * File cache
 */
public class FileCache {
    /**
     * The key is the absolute path plus "_" and the process id. A later get() for the same
     * directory returns the stored instance and ignores the size and count limits it is given.
     */
    private static Map<String, FileCache> cacheMap = new HashMap<>();

    private LruFileStore store;

    /****************************** constructor ******************************/

    private FileCache(File directory, long maxSize, int maxCount) {
        // An existing directory is used as it is; if the directory is missing and can't be
        // created, construction ends with a RuntimeException.
        if (!directory.exists() && !directory.mkdirs()) {
            throw new RuntimeException("can't make dirs in " + directory.getAbsolutePath());
        }
        store = new LruFileStore(directory, maxSize, maxCount);
    }

    public static FileCache get(File baseDir) {
        long defMaxSize = 50 * 1000000L; // 50MB
        int defMaxCount = Integer.MAX_VALUE; // no limit
        return get(baseDir, defMaxSize, defMaxCount);
    }

    public static FileCache get(File baseDir, long maxSize, int maxCount) {
        FileCache cache = cacheMap.get(baseDir.getAbsoluteFile() + pidSuffix());
        if (cache == null) {
            cache = new FileCache(baseDir, maxSize, maxCount);
            cacheMap.put(baseDir.getAbsolutePath() + pidSuffix(), cache);
        }
        return cache;
    }

    private static String pidSuffix() {
        return "_" + android.os.Process.myPid();
    }

    /****************************** public methods ******************************/


    public String read(String key) {
        String json = null;
        // touch() also marks the entry as just used, which moves it to the back of the eviction
        // order.
        File f = store.touch(key);
        if (f.exists()) {
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new FileReader(f));
                String line;
                String value = "";
                while ((line = bufferedReader.readLine()) != null) {
                    value += line;
                }
                // A value with no header counts as not expired and is returned unchanged. An
                // expired value is deleted and null is returned.
                if (!CacheEntryCodec.isExpired(value)) {
                    json = CacheEntryCodec.stripHeader(value);
                } else {
                    remove(key);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return json;
    }

    public void write(String key, String value) {
        final File file = store.fileFor(key);
        // a value written again leaves the totals before the new one is counted
        remove(key);
        BufferedWriter bufferedWriter = null;
        try {
            bufferedWriter = new BufferedWriter(new FileWriter(file), 1024);
            bufferedWriter.write(value);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.flush();
                    bufferedWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Runs even when writing failed, so the file is counted and given an access time
            // whatever its length.
            store.enforceLimits(file);
        }
    }

    public void write(String key, String value, int seconds) {
        // The stored text is the header followed by the value, e.g. a save at 5000 ms with 60
        // seconds gives "0000000005000-60 hello".
        write(key, CacheEntryCodec.buildEntry(seconds, value));
    }


    public boolean remove(String key) {
        return store.delete(key);
    }

    private static class CacheEntryCodec {
        private static int indexOfChar(byte[] array, char c) {
            for (int i = 0; i < array.length; i++) {
                if (array[i] == c) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Pads the current time in milliseconds with leading zeros to 13 digits, so the '-' lands
         * at index 13, where hasHeader looks for it. It then appends the lifetime in seconds and
         * one space.
         */
        private static String timestampHeader(int seconds) {
            String str;
            for (str = System.currentTimeMillis() + ""; str.length() < 13; str = "0" + str) {

            }
            str = str + "-" + seconds + " ";
            return str;
        }

        private static boolean isExpired(byte[] data) {
            String[] header = splitHeader(data);
            if ((header != null) && (header.length == 2)) {
                String time;
                for (time = header[0]; time.startsWith("0"); time = time.substring(1, time.length())) {

                }
                long savedAt = Long.valueOf(time);
                long seconds = Long.valueOf(header[1]);
                // With the header "0000000005000-60", the entry expires once the clock passes 5000
                // + 60 × 1000 = 65000 ms.
                if (System.currentTimeMillis() > savedAt + 1000L * seconds) {
                    return true;
                }
            }
            return false;
        }

        private static byte[] copyRange(byte[] from, int start, int end) {
            int length = end - start;
            if (length < 0) {
                throw new IllegalArgumentException(start + " > " + end);
            }
            byte[] copy = new byte[length];
            // Copies at most what is left of the source; a range past its end leaves trailing zero
            // bytes.
            System.arraycopy(from, start, copy, 0, Math.min(from.length - start, length));
            return copy;
        }

        private static String buildEntry(int seconds, String value) {
            return timestampHeader(seconds) + value;
        }

        private static boolean hasHeader(byte[] data) {
            // Needs more than 15 bytes, a '-' at index 13 and a first space after index 14: 13
            // time digits, the '-', at least one seconds digit, then the space.
            if ((data != null) && (data.length > 15) && (data[13] == '-') && (indexOfChar(data, ' ') > 14)) {
                return true;
            }
            return false;
        }

        private static boolean isExpired(String value) {
            return isExpired(value.getBytes());
        }

        private static String[] splitHeader(byte[] data) {
            String[] header = null;
            if (hasHeader(data)) {
                header = new String[2];
                header[0] = new String(copyRange(data, 0, 13));
                // The seconds are the bytes from index 14 up to the first space.
                header[1] = new String(copyRange(data, 14, indexOfChar(data, ' ')));
            }
            return header;
        }

        private static String stripHeader(String value) {
            String str = value;
            if ((value != null) && (hasHeader(value.getBytes()))) {
                str = value.substring(value.indexOf(' ') + 1, value.length());
            }
            return str;
        }
    }


    /**
     * Implementation of a file-based store that enforces maximum limits.
     * Old files will be deleted to keep the size below maxSize.
     */
    public class LruFileStore {
        protected File directory;
        /**
         * Last-access time per file in milliseconds; the smallest value is evicted first.
         * scanExisting, touch and enforceLimits fill it, and delete and evictOldest remove from
         * it.
         */
        private final Map<File, Long> lastAccess = Collections.synchronizedMap(new HashMap<File, Long>());
        private final long maxSize;
        private final int maxCount;
        /**
         * Running totals in bytes and in files, kept by enforceLimits and delete so the directory
         * isn't listed each time.
         */
        private final AtomicLong currentSize;
        private final AtomicInteger currentCount;

        private LruFileStore(File directory, long maxSize, int maxCount) {
            this.directory = directory;
            this.maxSize = maxSize;
            this.maxCount = maxCount;
            this.currentSize = new AtomicLong();
            this.currentCount = new AtomicInteger();
            scanExisting();
        }

        /**
         * Only an existing file gets a new timestamp, both on disk and in lastAccess.
         */
        private File touch(String key) {
            File file = fileFor(key);
            if (file.exists()) {
                Long now = System.currentTimeMillis();
                file.setLastModified(now);
                lastAccess.put(file, now);
            }
            return file;
        }


        private void scanExisting() {
            // Counts the files already on disk on a background thread, so the constructor returns
            // at once. Until the thread sets them, both totals read zero.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int currentSize = 0;
                    int currentCount = 0;
                    File[] files = directory.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            currentSize += sizeOf(file);
                            currentCount += 1;
                            // The eviction order starts from each file's last-modified time, which
                            // touch and enforceLimits also update.
                            lastAccess.put(file, file.lastModified());
                        }
                        LruFileStore.this.currentSize.set(currentSize);
                        LruFileStore.this.currentCount.set(currentCount);
                    }
                }
            }).start();

        }


        private void enforceLimits(File file) {
            int currentCount = this.currentCount.get();
            // Makes room for one more file. With maxCount 3 and a count of 3, the first test sees
            // 4, so one file is evicted and 2 remain; the next test sees 3 and stops, and the new
            // file is then counted, giving 3.
            while (++currentCount > maxCount) {
                long sizeDeleted = evictOldest();
                currentSize.addAndGet(-sizeDeleted);
                currentCount = this.currentCount.addAndGet(-1);
            }
            this.currentCount.addAndGet(1);

            long fileSize = sizeOf(file);
            long currentSize = this.currentSize.get();
            // Evicts the oldest files until the stored total plus this file's length fits within
            // maxSize, then adds the length.
            while (currentSize + fileSize > maxSize) {
                long sizeDeleted = evictOldest();
                currentSize = this.currentSize.addAndGet(-sizeDeleted);
            }
            this.currentSize.addAndGet(fileSize);

            //update lastModified
            Long now = System.currentTimeMillis();
            file.setLastModified(now);
            lastAccess.put(file, now);
        }

        private long evictOldest() {
            long sizeDeleted = 0;
            if (lastAccess.isEmpty()) return sizeDeleted;
            File oldest = null;
            Long oldestTs = null;
            Set<Map.Entry<File, Long>> entries = lastAccess.entrySet();
            // Iterating a view of a synchronizedMap must hold the map's lock, or a concurrent put
            // or remove can break the loop.
            synchronized (lastAccess) {
                for (Map.Entry<File, Long> entry : entries) {
                    if (oldest == null) {
                        oldest = entry.getKey();
                        oldestTs = entry.getValue();
                    } else {
                        Long currTs = entry.getValue();
                        if (currTs < oldestTs) {
                            oldest = entry.getKey();
                            oldestTs = currTs;
                        }
                    }
                }
            }

            // The size is read before deleting, because a file that no longer exists reports
            // length 0.
            sizeDeleted = sizeOf(oldest);
            if (oldest.delete()) {
                lastAccess.remove(oldest);
            }
            return sizeDeleted;
        }

        private long sizeOf(File file) {
            return file.length();
        }

        private File fileFor(String key) {
            // The file name is the key's String hashCode in decimal, e.g. key "a" becomes file
            // "97".
            return new File(directory, key.hashCode() + "");
        }

        private boolean delete(String key) {
            File file = fileFor(key);
            long size = sizeOf(file);
            // If the delete fails, for example because the file doesn't exist, this returns false
            // and leaves the totals unchanged.
            if (!file.delete()) {
                return false;
            }
            lastAccess.remove(file);
            currentSize.addAndGet(-size);
            currentCount.addAndGet(-1);
            return true;
        }

    }
}
