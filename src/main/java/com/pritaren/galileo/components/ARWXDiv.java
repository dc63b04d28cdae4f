/*
 * Weex div that can place a native Android container inside its host. The "androidRealView"
 * attribute picks a CoordinatorLayout, a NestedCoordinatorLayout or an AppBarLayout, and children
 * are then laid out into that view. Child layout params are built from the type that matches the
 * real view. Each child's "androidLayoutParams" attribute, a "key:value;key:value" string, then
 * adjusts them with CoordinatorLayout behaviours or AppBarLayout scroll flags. Once the host is
 * attached, an AppBarLayout real view leaves the host and takes the host's place in its parent.
 * The script methods show, hide and setExpand act on the real view or on the host.
 */
package com.pritaren.galileo.components;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.pritaren.galileo.media.LayoutParamsFactory;
import com.pritaren.galileo.views.NestedCoordinatorLayout;
import com.pritaren.game.coordinatorlayout.ByeBurgerBehavior;
import com.pritaren.game.coordinatorlayout.ByeBurgerBottomBehavior;
import com.pritaren.game.coordinatorlayout.ByeBurgerTitleBehavior;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.Component;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXDiv;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.ui.view.WXFrameLayout;
import com.taobao.weex.utils.WXUtils;

@Component(lazyload = false)
public class ARWXDiv extends WXDiv {
  private static final String TAG = "ARWXDiv";

  public ARWXDiv(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
    super(instance, dom, parent);
  }

  @Override
  protected void onHostViewInitialized(WXFrameLayout host) {
    super.onHostViewInitialized(host);
    // Must run after the base setup, because it reads the host's context and adds the real view to
    // the host.
    decideRealViewImpl();
  }

  protected final void decideRealViewImpl() {
    Context context = getHostView().getContext();
    String androidRealView = WXUtils.getString(getDomObject().getAttrs().get("androidRealView"), null);
    // Without the attribute, mRealView stays null and getRealView falls back to the base view.
    if (androidRealView != null) {
      onDecideRealViewImpl(context, androidRealView);
      if (mRealView != null) {
        getHostView().addView(mRealView);
      }
    }
  }

  protected boolean onDecideRealViewImpl(Context context, String value) {
    // 特殊容器组件
    if ("CoordinatorLayout".equalsIgnoreCase(value)) {
      mRealView = new CoordinatorLayout(context);
    } else if ("NestedCoordinatorLayout".equalsIgnoreCase(value)) {
      mRealView = new NestedCoordinatorLayout(context);
    } else if ("AppBarLayout".equalsIgnoreCase(value)) {
      mRealView = new AppBarLayout(context);
    }

    // 考虑到weex代码带弹性布局，对于appbarlayout需要特殊处理
    if (mRealView instanceof AppBarLayout) {
      // When the host is attached, the AppBarLayout is taken out of the host and inserted into the
      // host's parent at the host's index, with the host's layout params, and the host is removed.
      // For example, a host at index 0 of a CoordinatorLayout with a list at index 1 leaves the
      // AppBarLayout at 0 and the list at 1. The parent is cast to ViewGroup.
      getHostView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
          ViewGroup parentOfHost = (ViewGroup)getHostView().getParent();
          ViewGroup hostView = getHostView();
          hostView.removeView(mRealView);
          int childIndex = -1;
          for (int i = 0; i < parentOfHost.getChildCount(); i++) {
            if (hostView == parentOfHost.getChildAt(i)) {
              childIndex = i;
              parentOfHost.removeView(hostView);
              parentOfHost.addView(mRealView, childIndex, hostView.getLayoutParams());
              break;
            }
          }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {

        }
      });
    }
    return mRealView != null;
  }

  protected final void decideLayoutParams(WXComponent component, ViewGroup.LayoutParams params) {
    // Vertical margins of AppBarLayout params are reset to 0. This overrides the margins that
    // getChildLayoutParams has just set.
    if (params instanceof AppBarLayout.LayoutParams) {
      ((AppBarLayout.LayoutParams)params).topMargin = 0;
      ((AppBarLayout.LayoutParams)params).bottomMargin = 0;
    }
    if (component != null) {
      String androidLayoutParams = WXUtils.getString(component.getDomObject().getAttrs().get("androidLayoutParams"), null);
      if (androidLayoutParams != null) {
        Context context = getContext();
        // "layout_behavior:header;layout_scrollFlags:scroll|snap" splits into two pairs. Each pair
        // is trimmed before the split on ':', but the key and value are not trimmed, so "key :
        // value" keeps spaces that stop it from matching. A pair without exactly one colon is
        // logged and skipped.
        String[] attrs = androidLayoutParams.trim().split(";");
        for (String attr : attrs) {
          String[] kv = attr.trim().split(":");
          if (kv.length != 2) {
            Log.e(TAG, "androidLayoutParams属性格式不正确，忽略属性值：" + androidLayoutParams);
            continue;
          }
          String key = kv[0];
          String value = kv[1];
          // 子类可根据情况实现 key value
          if (!onDecideLayoutParams(context, component, params, key, value)) {
            // Keys that no override handles are logged; no exception is thrown.
            logNotImplemented(key, value);
          }
        }
      }
    }
  }

  protected boolean onDecideLayoutParams(Context context, WXComponent component, ViewGroup.LayoutParams params, String key, String value) {
    // A behaviour needs CoordinatorLayout params and scroll flags need AppBarLayout params. A key
    // on the wrong params type, or a behaviour value that is not recognised, returns false and
    // gets logged.
    if (key.equalsIgnoreCase("layout_behavior") && params instanceof CoordinatorLayout.LayoutParams) {
      return layoutBehaviorImpl(context, (CoordinatorLayout.LayoutParams)params, value);
    } else if (params instanceof AppBarLayout.LayoutParams && key.equalsIgnoreCase("layout_scrollFlags")) {
      layoutScrollFlagsImpl((AppBarLayout.LayoutParams)params, value);
      return true;
    }
    return false;
  }

  private boolean layoutBehaviorImpl(Context context, CoordinatorLayout.LayoutParams params, String value) {
    if (value.equalsIgnoreCase("appbar_scrolling_view_behavior")) {
      // This behaviour also zeroes the vertical margins and makes the child fill its parent's
      // height, overriding the sizes computed by Weex.
      params.setBehavior(new AppBarLayout.ScrollingViewBehavior(context, null));
      params.topMargin = 0;
      params.bottomMargin = 0;
      params.height = ViewGroup.LayoutParams.MATCH_PARENT;
      return true;
    } else if (value.equalsIgnoreCase("header")) {
      // "header" and "footer" install ByeBurger behaviours, which setShow later drives through
      // show and hide.
      params.setBehavior(new ByeBurgerTitleBehavior(context, null));
      return true;
    } else if (value.equalsIgnoreCase("footer")) {
      params.setBehavior(new ByeBurgerBottomBehavior(context, null));
      return true;
    }
    return false;
  }

  private void layoutScrollFlagsImpl(AppBarLayout.LayoutParams params, String value) {
    // Flags are split on '|' and compared case-sensitively, and unknown names add nothing. So
    // "scroll|snap" gives SCROLL|SNAP, while "Scroll" gives 0. The result replaces any flags set
    // earlier instead of being merged with them.
    String[] flags = value.split("\\|");
    int scrollFlag = 0;
    for (String flag : flags) {
      switch (flag) {
        case "scroll":
          scrollFlag |= AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL;
          break;
        case "exitUntilCollapsed":
          scrollFlag |= AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED;
          break;
        case "enterAlways":
          scrollFlag |= AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS;
          break;
        case "enterAlwaysCollapsed":
          scrollFlag |= AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS_COLLAPSED;
          break;
        case "snap":
          scrollFlag |= AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP;
          break;
      }
    }
    params.setScrollFlags(scrollFlag);
  }

  protected void logNotImplemented(String key, String value) {
    Log.e(TAG, "android native属性未实现， " + key + ":" + value);
  }

  @Override
  public ViewGroup getRealView() {
    // Children are placed into the real view whenever one exists.
    if (mRealView != null) {
      return mRealView;
    }
    return super.getRealView();
  }

  private Class<? extends ViewGroup.LayoutParams> getLayoutParamsByRealView() {
    // Chooses the params class the factory builds for a child that has none. With no real view, or
    // an unlisted one, base ViewGroup params are used.
    if (mRealView instanceof CoordinatorLayout) {
      return CoordinatorLayout.LayoutParams.class;
    } else if (mRealView instanceof AppBarLayout) {
      return AppBarLayout.LayoutParams.class;
    } else {
      return ViewGroup.LayoutParams.class;
    }
  }

  @JSMethod
  public void show() {
    setShow(true);
  }

  @JSMethod
  public void hide() {
    setShow(false);
  }

  @JSMethod
  public void setExpand(boolean expand) {
    // Expands or collapses with animation. With any other real view, or with none, the call does
    // nothing.
    if (mRealView instanceof AppBarLayout) {
      ((AppBarLayout)mRealView).setExpanded(expand, true);
    }
  }

  /**
   * A host that has a ByeBurgerBehavior is shown or hidden by that behaviour. Any other host just
   * switches between VISIBLE and GONE. An AppBarLayout real view stands for the host, which it
   * replaces on screen once attached.
   */
  private void setShow(boolean show) {
    View view = mRealView instanceof AppBarLayout ? mRealView : getHostView();
    if (view != null) {
      boolean hasBehavior = false;
      if (view.getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams)view.getLayoutParams();
        if (params.getBehavior() instanceof ByeBurgerBehavior) {
          hasBehavior = true;
          ByeBurgerBehavior behavior = (ByeBurgerBehavior)params.getBehavior();
          if (show) {
            behavior.show();
          } else {
            behavior.hide();
          }
        }
      }

      if (!hasBehavior) {
        if (show) {
          view.setVisibility(View.VISIBLE);
        } else {
          view.setVisibility(View.GONE);
        }
      }
    }
  }

  @Override
  public ViewGroup.LayoutParams getChildLayoutParams(WXComponent child, View childView, int width, int height, int left, int right, int
      top, int bottom) {
    ViewGroup.LayoutParams params = null;
    if (childView != null) {
      params = childView.getLayoutParams();
    }
    // New params come from the type that matches the real view, so behaviours and scroll flags can
    // be set on them. Params a view already has are kept. Either way their size and margins are
    // set.
    if (params == null) {
      params = LayoutParamsFactory.createLayoutParams(childView, getLayoutParamsByRealView());
    }
    if (params instanceof ViewGroup.MarginLayoutParams) {
      ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams)params;
      marginParams.setMargins(left, top, right, bottom);
    }
    params.width = width;
    params.height = height;

    // Each child's own androidLayoutParams are applied last, so they override the size and margins
    // set above.
    decideLayoutParams(child, params);
    return params;
  }

  @Override
  public void setBackgroundColor(String color) {
    super.setBackgroundColor(color);
    if (mRealView instanceof AppBarLayout) {
      // The AppBarLayout replaces the host on screen, so it takes the host's background drawable
      // to keep the color visible.
      mRealView.setBackground(getHostView().getBackground());
    }
  }

  /**
   * Null unless androidRealView named a known container. It is set while the host view is
   * initialized.
   */
  protected ViewGroup mRealView = null;
}
