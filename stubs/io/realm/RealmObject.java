// stubs/: small working replacement for Realm Java's RealmObject: the base of the saved classes.
package io.realm;

public abstract class RealmObject {
    boolean deleted;

    /** False once the object was deleted from the store; unmanaged objects are valid. */
    public boolean isValid() {
        return !deleted;
    }
}
