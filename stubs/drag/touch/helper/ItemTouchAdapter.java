// stubs/: small working replacement for the drag.touch.helper library: what a list adapter does on a move or a swipe.
package drag.touch.helper;

public interface ItemTouchAdapter {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position, int direction);
}
