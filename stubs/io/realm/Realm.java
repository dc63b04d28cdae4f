// stubs/: small working replacement for Realm Java: keeps the saved objects of each class in one JSON file
// under the app's files; every instance shares the same objects, which transactions write back to the file.
package io.realm;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.realm.annotations.Ignore;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every instance shares one store and may be used from any thread, where Realm confines an
 * instance to the thread that opened it; objects here are plain Java objects held by the store,
 * not managed proxies.
 */
public class Realm implements Closeable {
    private static Context context;
    private static RealmConfiguration defaultConfiguration;
    private static Store store;

    private final Store shared;

    private Realm(Store shared) {
        this.shared = shared;
    }

    public static synchronized void init(Context appContext) {
        context = appContext.getApplicationContext();
        defaultConfiguration = new RealmConfiguration.Builder().build();
        store = null;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
        store = null;
    }

    /** Opens the default file on first use, migrating it when it has an older schema version. */
    public static synchronized Realm getDefaultInstance() {
        // Without init this fails with a NullPointerException, where Realm throws
        // IllegalStateException.
        if (store == null) {
            store = new Store(new File(context.getFilesDir(), defaultConfiguration.name), defaultConfiguration);
        }
        return new Realm(store);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Takes no lock and sets no write state, so copyToRealm and deletes also work outside a
     * transaction, where Realm throws IllegalStateException.
     */
    public void beginTransaction() {
    }

    public void commitTransaction() {
        shared.save();
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealm(E object) {
        E managed = copy(object);
        synchronized (shared) {
            ((List<RealmObject>) shared.list(object.getClass())).add(managed);
        }
        return managed;
    }

    public <E extends RealmObject> List<E> copyToRealm(Iterable<E> objects) {
        List<E> managed = new ArrayList<>();
        for (E object : objects) {
            managed.add(copyToRealm(object));
        }
        return managed;
    }

    /** Unmanaged copies: later changes to them are not saved. */
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(copy(object));
        }
        return copies;
    }

    /**
     * Does nothing; Realm closes the file when its last open instance is closed, and a closed
     * instance can no longer be used.
     */
    @Override
    public void close() {
    }

    <E extends RealmObject> List<E> objects(Class<E> clazz) {
        synchronized (shared) {
            return new ArrayList<>(shared.list(clazz));
        }
    }

    void delete(List<? extends RealmObject> objects) {
        synchronized (shared) {
            for (RealmObject object : objects) {
                object.deleted = true;
                shared.list(object.getClass()).removeIf(o -> o == object);
            }
        }
    }

    static String className(Class<?> clazz) {
        RealmClass realmClass = clazz.getAnnotation(RealmClass.class);
        return realmClass != null && !realmClass.name().isEmpty() ? realmClass.name() : clazz.getSimpleName();
    }

    static String fieldName(Field field) {
        RealmField realmField = field.getAnnotation(RealmField.class);
        return realmField != null && !realmField.name().isEmpty() ? realmField.name() : field.getName();
    }

    /** The saved fields: the declared ones below RealmObject, less static, transient and @Ignore ones. */
    static List<Field> savedFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isAnnotationPresent(Ignore.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : savedFields(clazz)) {
            if (fieldName(field).equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in class " + className(clazz));
    }

    @SuppressWarnings("unchecked")
    private static <E extends RealmObject> E copy(E object) {
        try {
            E copy = newInstance((Class<E>) object.getClass());
            for (Field field : savedFields(object.getClass())) {
                field.set(copy, field.get(object));
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <E> E newInstance(Class<E> clazz) throws ReflectiveOperationException {
        Constructor<E> constructor = clazz.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    /** One file: rows by class name, made into objects of a class when it is first used. */
    private static class Store {
        private final File file;
        private final long version;
        private JSONObject classes = new JSONObject();
        private final Map<String, List<RealmObject>> objects = new HashMap<>();

        Store(File file, RealmConfiguration configuration) {
            this.file = file;
            version = configuration.schemaVersion;
            if (file.exists()) {
                try {
                    JSONObject saved = JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                    classes = saved.getJSONObject("classes");
                    long oldVersion = saved.getLongValue("schemaVersion");
                    // A file with a higher schema version than the configuration opens here as it
                    // is; Realm refuses it with an IllegalArgumentException.
                    if (oldVersion < version) {
                        configuration.migration.migrate(new DynamicRealm(classes), oldVersion, version);
                        save();
                    }
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }

        @SuppressWarnings("unchecked")
        synchronized <E extends RealmObject> List<E> list(Class<E> clazz) {
            String name = className(clazz);
            List<RealmObject> list = objects.get(name);
            if (list == null) {
                list = new ArrayList<>();
                JSONArray rows = classes.getJSONArray(name);
                for (int i = 0; rows != null && i < rows.size(); i++) {
                    list.add(fromRow(clazz, rows.getJSONObject(i)));
                }
                objects.put(name, list);
            }
            return (List<E>) list;
        }

        private static RealmObject fromRow(Class<? extends RealmObject> clazz, JSONObject row) {
            try {
                RealmObject object = newInstance(clazz);
                for (Field field : savedFields(clazz)) {
                    Object value = row.getObject(fieldName(field), field.getGenericType());
                    if (value != null) {
                        field.set(object, value);
                    }
                }
                return object;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        synchronized void save() {
            try {
                for (Map.Entry<String, List<RealmObject>> entry : objects.entrySet()) {
                    JSONArray rows = new JSONArray();
                    for (RealmObject object : entry.getValue()) {
                        JSONObject row = new JSONObject();
                        for (Field field : savedFields(object.getClass())) {
                            row.put(fieldName(field), field.get(object));
                        }
                        rows.add(row);
                    }
                    classes.put(entry.getKey(), rows);
                }
                JSONObject saved = new JSONObject();
                saved.put("schemaVersion", version);
                saved.put("classes", classes);
                File temp = new File(file.getPath() + ".tmp");
                Files.write(temp.toPath(), saved.toJSONString().getBytes(StandardCharsets.UTF_8));
                Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException | IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
