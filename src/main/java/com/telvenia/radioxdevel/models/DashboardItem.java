package com.telvenia.radioxdevel.models;

import android.view.View;

import java.io.Serializable;

/**
 * Dashboard item POJO
 */

public final class DashboardItem implements Serializable {

    private static final String LOG_TAG = DashboardItem.class.getSimpleName();

    /**
     * The dashboard tile title
     */
    public final String title;
    /**
     * The dashboard tile subtitle
     */
    public final String subTitle;
    /**
     * The dashboard tile icon URL
     */
    public final String iconUrl;
    /**
     * The dashboard tile onclick listener
     */
    public final View.OnClickListener clickListener;

    /**
     * The dashboard tile date
     */
    public final String date;

    /**
     * The dashboard tile tag
     */
    public final String tag;

    /**
     * Constructs a POJO DashboardItem's object
     *
     * @param title         The dashboard tile title
     * @param subTitle      The dashboard tile subtitle
     * @param iconUrl       The dashboard tile icon URL
     * @param clickListener The dashboard tile onclick listener
     */
    public DashboardItem(String title, String subTitle, String iconUrl, View.OnClickListener clickListener) {
        // Date and tag are left null by this constructor.
        this(title, subTitle, iconUrl, null, null, clickListener);

    }

    /**
     * Constructs a POJO DashboardItem's object
     *
     * @param title         The dashboard tile title
     * @param subTitle      The dashboard tile subtitle
     * @param iconUrl       The dashboard tile icon URL
     * @param clickListener The dashboard tile onclick listener
     * @param data          The dashboard tile date
     * @param tag           The dashboard tile tag
     */
    public DashboardItem(String title, String subTitle, String iconUrl, String data, String tag, View.OnClickListener clickListener) {
        this.title = title;
        this.subTitle = subTitle;
        this.iconUrl = iconUrl;
        this.date = data;
        this.tag = tag;
        this.clickListener = clickListener;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        DashboardItem that = (DashboardItem) obj;

        // Equality uses only title, subtitle and icon URL; date, tag and listener are ignored.
        // Title is dereferenced without a null check, so it must be non-null.
        if (!title.equals(that.title)) return false;
        if (subTitle != null ? !subTitle.equals(that.subTitle) : that.subTitle != null)
            return false;
        return iconUrl != null ? iconUrl.equals(that.iconUrl) : that.iconUrl == null;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal items hash alike. Title must
        // be non-null here too.
        int result = title.hashCode();
        result = 31 * result + (subTitle != null ? subTitle.hashCode() : 0);
        result = 31 * result + (iconUrl != null ? iconUrl.hashCode() : 0);
        return result;
    }

    /**
     * Lazily filled cache for toString. It is not transient, so it is serialized along with the
     * item.
     */
    private String toString;

    @Override
    public String toString() {
        // Built once and reused. The cached text stays correct because every field it prints is
        // final.
        if (this.toString == null) {
            this.toString = DashboardItem.class.getSimpleName() + "_{" +
                    "title='" + title + '\'' +
                    ", subTitle='" + subTitle + '\'' +
                    ", icon='" + iconUrl + '\'' +
                    ", date='" + date + '\'' +
                    ", tag='" + tag + '\'' +
                    '}';
        }
        return this.toString;
    }
}
