// stubs/: small working replacement for the drag.touch.helper library: a row told when it is picked up and let go.
package drag.touch.helper;

public interface ItemTouchViewHolder {
    void onItemSelected(int actionState);

    void onItemClear();
}
