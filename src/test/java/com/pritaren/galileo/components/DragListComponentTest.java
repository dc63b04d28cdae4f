/*
 * Exercises ar-draggable-list, a RecyclerView built from a JSON list of titled rows, each with a
 * check box for selection. The remove and removeSelected methods are reached through the bridge.
 * setUp creates rows A, B and C and lays the view out at 1000x2000 so that their view holders
 * exist. The tests check the select, move and remove events the page receives. They also check
 * that the selection stays with its items when they move or when rows before them are removed.
 */
package com.pritaren.galileo.components;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.pritaren.game.R;
import com.taobao.weex.WXSDKManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DragListComponentTest {
    private final WeexPage page = new WeexPage();
    private DragListComponent list;
    private RecyclerView view;

    @Before
    public void setUp() throws Exception {
        // The @select, @move and @remove keys name the events later read through page.events; list
        // is the JSON item array.
        list = page.make("ar-draggable-list", null, "@select", null, "@move", null, "@remove", null,
                "list", "[{\"title\":\"A\"},{\"title\":\"B\"},{\"title\":\"C\"}]");
        view = list.getHostView();
        // Without measure and layout no view holders are bound, and row() would return null.
        view.measure(1000, 2000);
        view.layout(0, 0, 1000, 2000);
    }

    private RecyclerView.ViewHolder row(int position) {
        return view.findViewHolderForAdapterPosition(position);
    }

    /**
     * Checking the box is the user's selection; each check fires one select event.
     */
    private void select(int position) {
        ((CheckBox) row(position).itemView.findViewById(R.id.checkbox)).setChecked(true);
    }

    /**
     * Unlike the ARWXDivTest helper, this one does not run the looper; the asserts that follow
     * read events and counts at once.
     */
    private void call(String method, Object... args) {
        WXSDKManager.getInstance().getWXBridgeManager().callNativeComponent(page.instance.getInstanceId(),
                list.getRef(), method, new JSONArray(java.util.Arrays.asList(args)), null);
    }

    @Test
    public void showsTheRowsSelectsAndRemovesTheSelected() {
        assertEquals("B", ((TextView) row(1).itemView.findViewById(R.id.game_name)).getText());
        select(0);
        select(2);
        assertEquals(2, page.events("select").size());
        // With A and C selected, removeSelected leaves only B.
        call("removeSelected");
        assertEquals("[{\"title\":\"B\"}]", com.alibaba.fastjson.JSON.toJSONString(
                ((java.util.Map) page.events("remove").get(0)).get("datas")));
        assertEquals(1, view.getAdapter().getItemCount());
    }

    @Test
    public void aMoveCarriesTheSelectionWithTheItem() {
        select(0);
        ((RecyclerView.Adapter & drag.touch.helper.ItemTouchAdapter) view.getAdapter()).onItemMove(0, 1);
        assertEquals("[{\"title\":\"B\"},{\"title\":\"A\"},{\"title\":\"C\"}]",
                ((java.util.Map) page.events("move").get(0)).get("datas").toString());
        call("removeSelected");
        java.util.Map removed = (java.util.Map) page.events("remove").get(0);
        // The selected A now sits at index 1, so 1 is the index removed, leaving B and C.
        assertEquals("[1]", removed.get("deleteIndices").toString());
        assertEquals("[{\"title\":\"B\"},{\"title\":\"C\"}]", removed.get("datas").toString());
    }

    @Test
    public void removeByIndexReportsTheItemAndKeepsTheSelectionInStep() {
        select(0);
        select(2);
        // remove takes one index; removing 0 reports indices [0] and the item A in a single event.
        call("remove", 0);
        assertEquals("[{indices=[0], datas=[{\"title\":\"A\"}]}]", page.events("remove").toString());
        assertEquals(2, view.getAdapter().getItemCount());
        // the removed A leaves the selection, and C has moved up to 1
        call("removeSelected");
        java.util.Map removed = (java.util.Map) page.events("remove").get(1);
        assertEquals("[1]", removed.get("deleteIndices").toString());
        assertEquals("[{\"title\":\"B\"}]", removed.get("datas").toString());
    }
}
