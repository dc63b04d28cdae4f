/*
 * Holds one recommended app entry: its id, icon, display order, title and a short category label.
 * equals and hashCode read all five fields, so two entries are equal only when every field
 * matches.
 */
package com.pritaren.game.entity;

/**
 * 合作游戏的app推荐
 */
public class GameCollectApp {


    private String appId;

    private String appIcon;

    /**
     * 推荐的游戏顺序
     */
    private int index;

    /**
     * appName
     */
    private String title;

    /**
     * 类别简短描述，例如：热门推荐，新游
     */
    private String recommend;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    public int getIndex() {
        return index;
    }

    /**
     * The setters change fields that equals and hashCode read, so changing an entry already stored
     * in a hash-based set or map leaves it filed under a stale hash.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRecommend() {
        return recommend;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        GameCollectApp app = (GameCollectApp) o;

        if (index != app.index)
            return false;
        // These null-aware checks treat two null fields as equal and a null field as unequal to a
        // set one.
        if (appId != null ? !appId.equals(app.appId) : app.appId != null)
            return false;
        if (appIcon != null ? !appIcon.equals(app.appIcon) : app.appIcon != null)
            return false;
        if (title != null ? !title.equals(app.title) : app.title != null)
            return false;
        return recommend != null ? recommend.equals(app.recommend) : app.recommend == null;
    }

    @Override
    public int hashCode() {
        // The 31-based hash mixes the same fields that equals compares. For example, all strings
        // null with index 3 gives 0, 0, 3, 93 and finally 2883.
        int result = appId != null ? appId.hashCode() : 0;
        result = 31 * result + (appIcon != null ? appIcon.hashCode() : 0);
        result = 31 * result + index;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (recommend != null ? recommend.hashCode() : 0);
        return result;
    }
}
