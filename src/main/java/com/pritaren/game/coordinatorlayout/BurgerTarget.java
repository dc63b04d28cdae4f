/*
 * The contract a coordinator behavior uses to show or hide a wrapped view; getState reports
 * STATE_SHOW or STATE_HIDE.
 */
package com.pritaren.game.coordinatorlayout;

/**
 * 与影子组件联动的接口
 */
public interface BurgerTarget {
    final static int STATE_HIDE = 0;
    final static int STATE_SHOW = 1;

    public void show();

    public void hide();

    public void setOffset(float offset);

    public void setMode(int mode);

    public int getState();
}
