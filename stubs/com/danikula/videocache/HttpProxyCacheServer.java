/*
 * Stand-in for the AndroidVideoCache library (com.danikula.videocache), which no registry serves:
 * a small local HTTP proxy. The player reads a url through it while the proxy stores the bytes in
 * cacheRoot under the generated name (as "<name>.download" until complete), reports the percents
 * to the listeners of that url, and keeps the cache within its maximum size and file count. Once a
 * url is cached, getProxyUrl gives the file's URI.
 */
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import com.danikula.videocache.file.FileNameGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpProxyCacheServer {
    private static final String DOWNLOAD_SUFFIX = ".download";

    private final File cacheRoot;
    private final FileNameGenerator fileNameGenerator;
    private final long maxCacheSize;
    private final int maxCacheFilesCount;
    private final ServerSocket serverSocket;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, Set<CacheListener>> listeners = new ConcurrentHashMap<>();
    private final Map<String, CacheErrorListener> errorListeners = new ConcurrentHashMap<>();

    private HttpProxyCacheServer(Builder builder) throws IOException {
        cacheRoot = builder.cacheRoot;
        fileNameGenerator = builder.fileNameGenerator;
        maxCacheSize = builder.maxCacheSize;
        maxCacheFilesCount = builder.maxCacheFilesCount;
        cacheRoot.mkdirs();
        serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        executor.execute(this::acceptLoop);
    }

    public File getCacheRoot() {
        return cacheRoot;
    }

    public String getProxyUrl(String name, String url, CacheErrorListener errorListener) {
        File cached = cacheFile(name, url);
        if (cached.exists()) {
            cached.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(cached).toString();
        }
        if (errorListener != null) {
            errorListeners.put(url, errorListener);
        }
        return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + encode(url) + "?name=" + encode(name);
    }

    public boolean isCached(String name, String url) {
        return cacheFile(name, url).exists();
    }

    public void registerCacheListener(CacheListener listener, String name, String url) {
        listeners.computeIfAbsent(url, key -> new CopyOnWriteArraySet<>()).add(listener);
    }

    public void unregisterCacheListener(CacheListener listener) {
        for (Set<CacheListener> set : listeners.values()) {
            set.remove(listener);
        }
    }

    private File cacheFile(String name, String url) {
        return new File(cacheRoot, fileNameGenerator.generate(name, url));
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                executor.execute(() -> serve(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        String url = null;
        try (Socket client = socket) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
            String[] requestLine = reader.readLine().split(" ");
            long rangeStart = 0;
            for (String header = reader.readLine(); header != null && !header.isEmpty(); header = reader.readLine()) {
                if (header.toLowerCase().startsWith("range: bytes=")) {
                    String start = header.substring("range: bytes=".length()).split("-")[0].trim();
                    rangeStart = start.isEmpty() ? 0 : Long.parseLong(start);
                }
            }
            String target = requestLine[1].substring(1);
            int query = target.indexOf("?name=");
            url = URLDecoder.decode(target.substring(0, query), "UTF-8");
            String name = URLDecoder.decode(target.substring(query + "?name=".length()), "UTF-8");
            File file = cacheFile(name, url);
            OutputStream out = client.getOutputStream();
            if (file.exists()) {
                try (InputStream in = new FileInputStream(file)) {
                    respond(out, in, file.length(), rangeStart, "audio/mpeg");
                }
            } else if (rangeStart > 0) {
                HttpURLConnection connection = open(url, rangeStart);
                try (InputStream in = connection.getInputStream()) {
                    respond(out, in, rangeStart + connection.getContentLengthLong(), rangeStart, connection.getContentType());
                }
            } else {
                download(url, name, file, out);
            }
        } catch (Exception e) {
            CacheErrorListener errorListener = url == null ? null : errorListeners.get(url);
            if (errorListener != null) {
                errorListener.onCacheError(e);
            }
        }
    }

    /** Streams the origin to the player while writing it to "<file>.download". */
    private void download(String url, String name, File file, OutputStream out) throws IOException {
        HttpURLConnection connection = open(url, 0);
        long length = connection.getContentLengthLong();
        File partial = new File(file.getPath() + DOWNLOAD_SUFFIX);
        boolean complete = false;
        try (InputStream in = connection.getInputStream(); OutputStream fileOut = new FileOutputStream(partial)) {
            writeHeaders(out, 200, length, 0, connection.getContentType());
            byte[] buffer = new byte[8 * 1024];
            long done = 0;
            int lastPercent = -1;
            for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
                fileOut.write(buffer, 0, read);
                out.write(buffer, 0, read);
                done += read;
                int percent = length > 0 ? (int) (done * 100 / length) : 0;
                if (percent != lastPercent && percent < 100) {
                    lastPercent = percent;
                    notifyListeners(partial, name, url, percent);
                }
            }
            out.flush();
            complete = length <= 0 || done == length;
        } finally {
            if (complete && partial.renameTo(file)) {
                trim(file);
                notifyListeners(file, name, url, 100);
            } else {
                partial.delete();
            }
        }
    }

    private void notifyListeners(File file, String name, String url, int percent) {
        Set<CacheListener> set = listeners.get(url);
        if (set != null) {
            for (CacheListener listener : set) {
                listener.onCacheAvailable(file, name, url, percent);
            }
        }
    }

    /** Removes the least recently used files past the maximum size or count. */
    private void trim(File keep) {
        File[] files = cacheRoot.listFiles(file -> file.isFile() && !file.getName().endsWith(DOWNLOAD_SUFFIX));
        if (files == null) {
            return;
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        int count = files.length;
        for (File file : files) {
            if ((size <= maxCacheSize && count <= maxCacheFilesCount) || file.equals(keep)) {
                continue;
            }
            size -= file.length();
            count--;
            file.delete();
        }
    }

    private static HttpURLConnection open(String url, long rangeStart) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (rangeStart > 0) {
            connection.setRequestProperty("Range", "bytes=" + rangeStart + "-");
        }
        return connection;
    }

    private static void respond(OutputStream out, InputStream in, long length, long rangeStart, String type) throws IOException {
        writeHeaders(out, rangeStart > 0 ? 206 : 200, length, rangeStart, type);
        if (in.skip(rangeStart) < 0) {
            return;
        }
        byte[] buffer = new byte[8 * 1024];
        for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }

    private static void writeHeaders(OutputStream out, int status, long length, long rangeStart, String type) throws IOException {
        StringBuilder headers = new StringBuilder("HTTP/1.1 ").append(status).append(status == 200 ? " OK" : " Partial Content")
                .append("\r\nContent-Type: ").append(type == null ? "application/octet-stream" : type)
                .append("\r\nAccept-Ranges: bytes\r\nConnection: close\r\n");
        if (length > 0) {
            headers.append("Content-Length: ").append(length - rangeStart).append("\r\n");
            if (status == 206) {
                headers.append("Content-Range: bytes ").append(rangeStart).append('-').append(length - 1).append('/').append(length).append("\r\n");
            }
        }
        out.write(headers.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Builder {
        private File cacheRoot;
        /**
         * Here files are named by the given name as is; the library's default generator names them
         * from an MD5 hash of the url.
         */
        private FileNameGenerator fileNameGenerator = (name, url) -> name;
        private long maxCacheSize = 512L * 1024 * 1024;
        private int maxCacheFilesCount = Integer.MAX_VALUE;

        public Builder(Context context) {
            // Here the default folder is "audio-cache" in the app's internal cache directory; the
            // library defaults to a "video-cache" folder, which may be on external storage.
            cacheRoot = new File(context.getCacheDir(), "audio-cache");
        }

        public Builder fileNameGenerator(FileNameGenerator fileNameGenerator) {
            this.fileNameGenerator = fileNameGenerator;
            return this;
        }

        public Builder maxCacheSize(long maxCacheSize) {
            this.maxCacheSize = maxCacheSize;
            return this;
        }

        public Builder maxCacheFilesCount(int maxCacheFilesCount) {
            this.maxCacheFilesCount = maxCacheFilesCount;
            return this;
        }

        public HttpProxyCacheServer build() throws IOException {
            return new HttpProxyCacheServer(this);
        }
    }
}
