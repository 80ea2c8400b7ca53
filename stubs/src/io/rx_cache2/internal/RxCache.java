/* Stand-in for RxCache (io.rx_cache2.internal.RxCache, RxCache 1.8.x for RxJava 2, published on JitPack, which no registry here serves): a small working replacement.
 * using(providers) returns a proxy over the providers interface. Each call takes the source observable first and then its
 * DynamicKey / DynamicKeyGroup and EvictDynamicKey / EvictDynamicKeyGroup arguments. It evicts what the Evict* argument asks
 * for, subscribes the source, writes each value it emits to a file under the persistence dir (one per provider method, key
 * and group), and passes the value on. When the source is null or fails, the stored value is replayed; with nothing stored
 * the source's error is passed on. @SchemeMigration drops records of the listed classes stored under an older version. */
package io.rx_cache2.internal;

import io.reactivex.Observable;
import io.rx_cache2.DynamicKey;
import io.rx_cache2.DynamicKeyGroup;
import io.rx_cache2.EvictDynamicKey;
import io.rx_cache2.EvictDynamicKeyGroup;
import io.rx_cache2.Migration;
import io.rx_cache2.SchemeMigration;
import io.victoralbertos.jolyglot.Jolyglot;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.NoSuchElementException;
import java.util.Set;

public final class RxCache {
    private static final String SCHEME_VERSION_FILE = "scheme_version";

    private final File cacheDirectory;
    private final Jolyglot jolyglot;

    private RxCache(File cacheDirectory, Jolyglot jolyglot) {
        this.cacheDirectory = cacheDirectory;
        this.jolyglot = jolyglot;
    }

    @SuppressWarnings("unchecked")
    public <T> T using(final Class<T> providers) {
        migrate(providers.getAnnotation(SchemeMigration.class));
        return (T) Proxy.newProxyInstance(providers.getClassLoader(), new Class<?>[]{providers}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                return provide(method, args == null ? new Object[0] : args);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private Observable<Object> provide(Method method, Object[] args) {
        Observable<Object> loader = null;
        Object key = null;
        Object group = null;
        EvictDynamicKey evict = null;
        for (Object arg : args) {
            if (arg instanceof Observable) {
                loader = (Observable<Object>) arg;
            } else if (arg instanceof DynamicKey) {
                key = ((DynamicKey) arg).getDynamicKey();
            } else if (arg instanceof DynamicKeyGroup) {
                key = ((DynamicKeyGroup) arg).getDynamicKey();
                group = ((DynamicKeyGroup) arg).getGroup();
            } else if (arg instanceof EvictDynamicKey) {
                evict = (EvictDynamicKey) arg;
            }
        }
        final Type dataType = ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
        final File providerDir = new File(cacheDirectory, method.getName());
        final File keyDir = key == null ? providerDir : new File(providerDir, encode(key));
        final File record = new File(keyDir, group == null ? "record" : encode(group));
        final File evictTarget = evict == null || !evict.toEvict() ? null
                : evict instanceof EvictDynamicKeyGroup ? record : keyDir;
        final Observable<Object> source = loader != null ? loader
                : Observable.error(new NoSuchElementException("No loader for " + method.getName()));

        // Unlike RxCache, which returns a stored record that has not expired without running the
        // loader, this stub always subscribes the source and reads the file only when the source
        // fails; it also has no record lifetimes, no Reply wrapping and no in-memory layer.
        return Observable.defer(() -> {
            if (evictTarget != null) {
                delete(evictTarget);
            }
            return source.map(value -> {
                write(record, value);
                return value;
            }).onErrorResumeNext((Throwable error) -> {
                Object stored = read(record, dataType);
                return stored == null ? Observable.error(error) : Observable.just(stored);
            });
        });
    }

    private static String encode(Object part) {
        try {
            return "k" + URLEncoder.encode(String.valueOf(part), "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A record is the data's class name on the first line, then its JSON. */
    private synchronized void write(File record, Object value) {
        try {
            File dir = record.getParentFile();
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return;
            }
            String text = value.getClass().getName() + "\n" + jolyglot.toJson(value);
            Files.write(record.toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private synchronized Object read(File record, Type dataType) {
        if (!record.isFile()) {
            return null;
        }
        try {
            String text = new String(Files.readAllBytes(record.toPath()), StandardCharsets.UTF_8);
            int lineEnd = text.indexOf('\n');
            return lineEnd < 0 ? null : jolyglot.fromJson(text.substring(lineEnd + 1), dataType);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private synchronized void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    private synchronized String dataClassOf(File record) {
        try (BufferedReader reader = Files.newBufferedReader(record.toPath(), StandardCharsets.UTF_8)) {
            return reader.readLine();
        } catch (IOException e) {
            return null;
        }
    }

    /** Drops records of the evictClasses of every migration newer than the stored scheme version. */
    private synchronized void migrate(SchemeMigration scheme) {
        if (scheme == null) {
            return;
        }
        File versionFile = new File(cacheDirectory, SCHEME_VERSION_FILE);
        int storedVersion = 0;
        try {
            if (versionFile.isFile()) {
                storedVersion = Integer.parseInt(new String(Files.readAllBytes(versionFile.toPath()), StandardCharsets.UTF_8).trim());
            }
        } catch (IOException | NumberFormatException e) {
            storedVersion = 0;
        }
        int newVersion = storedVersion;
        Set<String> evictClasses = new HashSet<>();
        for (Migration migration : scheme.value()) {
            if (migration.version() > storedVersion) {
                for (Class evictClass : migration.evictClasses()) {
                    evictClasses.add(evictClass.getName());
                }
                newVersion = Math.max(newVersion, migration.version());
            }
        }
        if (newVersion == storedVersion) {
            return;
        }
        evictRecords(cacheDirectory, evictClasses, versionFile);
        try {
            cacheDirectory.mkdirs();
            Files.write(versionFile.toPath(), String.valueOf(newVersion).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void evictRecords(File dir, Set<String> evictClasses, File versionFile) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                evictRecords(child, evictClasses, versionFile);
            } else if (!child.equals(versionFile) && evictClasses.contains(dataClassOf(child))) {
                child.delete();
            }
        }
    }

    public static class Builder {

        /**
         * This stub accepts the directory without any check and creates folders only when it first
         * writes a record, whereas RxCache's builder rejects a null, missing or unwritable
         * directory and a null Jolyglot; the stub also has no size limit and no
         * useExpiredDataIfLoaderNotAvailable option.
         */
        public RxCache persistence(File cacheDirectory, Jolyglot jolyglot) {
            return new RxCache(cacheDirectory, jolyglot);
        }
    }
}
