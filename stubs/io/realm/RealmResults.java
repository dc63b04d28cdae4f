// stubs/: small working replacement for Realm Java's RealmResults: the objects a query found.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    private final List<E> items;

    RealmResults(Realm realm, List<E> items) {
        this.realm = realm;
        this.items = items;
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    /**
     * Works outside a transaction here, where Realm throws IllegalStateException.
     */
    public boolean deleteAllFromRealm() {
        boolean any = !items.isEmpty();
        realm.delete(items);
        items.clear();
        return any;
    }
}
