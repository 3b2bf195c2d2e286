/*
 * Mutable record of one race event. It holds Chinese and English versions of the name, location
 * and organizer, plus dates, fee, distance, quota, three certification flags and a favorite flag.
 * Identity rests on id alone: equals and hashCode ignore every other field, so cache lookups match
 * an event by id across different objects. updateData overwrites every field except id and
 * isFavorite, leaving the favorite flag as it was. getShareContent builds newline-separated text
 * in English or Chinese, chosen by the given locale, and skips empty values.
 */
package com.garrofen.runnersplaza.model;

import android.text.TextUtils;

import com.garrofen.runnersplaza.utils.DateUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RaceEvent {
    private final String id;                    //賽事ID
    private String name;                        //賽事名稱
    private String url;                         //賽事網址
    private String organizer;                   //賽事主辦單位
    private String location;                    //賽事地點
    private String level;
    /**
     * Race time. getDateFormat shows only the date when this falls at midnight.
     */
    private Date dateTime;
    private Date applyStartDate;
    private Date applyEndDate;
    /**
     * Fee, distance and quota have no English versions and are shared by both languages.
     */
    private String fee;
    private String distance;
    private String quota;
    private String area;

    private boolean isLegalMeasure;
    private boolean isAIMS;
    private boolean isIAAF;

    /**
     * Used instead of organizer, name and location when getShareContent gets an English locale.
     */
    private String engOrganizer;
    private String engName;
    private String engLocation;

    private Date createDate;
    /**
     * RaceEventManager.updateRaceEvent compares this value to skip refreshes whose update date is
     * unchanged.
     */
    private Date updateDate;
    /**
     * Changed only by setFavorite; the constructor sets it and updateData leaves it alone.
     */
    private boolean isFavorite;

    /**
     * Date arguments are stored as the same references passed in.
     */
    public RaceEvent(String id, String name, String url, String organizer, String location, String level,
                     Date dateTime, Date applyStartDate, Date applyEndDate, String fee, String distance,
                     String quota, String area, boolean isLegalMeasure, boolean isAIMS, boolean isIAAF,
                     String engOrganizer, String engName, String engLocation, Date createDate,
                     Date updateDate, boolean isFavorite) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.organizer = organizer;
        this.location = location;
        this.level = level;
        this.dateTime = dateTime;
        this.applyStartDate = applyStartDate;
        this.applyEndDate = applyEndDate;
        this.fee = fee;
        this.distance = distance;
        this.quota = quota;
        this.area = area;
        this.isLegalMeasure = isLegalMeasure;
        this.isAIMS = isAIMS;
        this.isIAAF = isIAAF;
        this.engOrganizer = engOrganizer;
        this.engName = engName;
        this.engLocation = engLocation;
        this.createDate = createDate;
        this.updateDate = updateDate;
        this.isFavorite = isFavorite;
    }

    /**
     * Does not compare updateDate itself; RaceEventManager.updateRaceEvent does that check before
     * calling.
     */
    public void updateData(String name, String url, String organizer, String location, String level,
                           Date dateTime, Date applyStartDate, Date applyEndDate, String fee, String distance,
                           String quota, String area, boolean isLegalMeasure, boolean isAIMS, boolean isIAAF,
                           String engOrganizer, String engName, String engLocation, Date createDate,
                           Date updateDate) {
        this.name = name;
        this.url = url;
        this.organizer = organizer;
        this.location = location;
        this.level = level;
        this.dateTime = dateTime;
        this.applyStartDate = applyStartDate;
        this.applyEndDate = applyEndDate;
        this.fee = fee;
        this.distance = distance;
        this.quota = quota;
        this.area = area;
        this.isLegalMeasure = isLegalMeasure;
        this.isAIMS = isAIMS;
        this.isIAAF = isIAAF;
        this.engOrganizer = engOrganizer;
        this.engName = engName;
        this.engLocation = engLocation;
        this.createDate = createDate;
        this.updateDate = updateDate;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getOrganizer() {
        return organizer;
    }

    public String getLocation() {
        return location;
    }

    public String getLevel() {
        return level;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public String getDisplayDate() {
        // Uses DateUtil's default pattern, unlike getShareContent, which picks a pattern through
        // getDateFormat. A null date gives null.
        return dateTime == null ? null : DateUtil.format(dateTime);
    }

    public Date getApplyStartDate() {
        return applyStartDate;
    }

    public String getDisplayApplyStartDate() {
        return applyStartDate == null ? null : DateUtil.format(applyStartDate);
    }

    public Date getApplyEndDate() {
        return applyEndDate;
    }

    public String getDisplayApplyEndDate() {
        return applyEndDate == null ? null : DateUtil.format(applyEndDate);
    }

    public String getFee() {
        return fee;
    }

    public String getDistance() {
        return distance;
    }

    public String getQuota() {
        return quota;
    }

    public String getArea() {
        return area;
    }

    public boolean isLegalMeasure() {
        return isLegalMeasure;
    }

    public boolean isAIMS() {
        return isAIMS;
    }

    public boolean isIAAF() {
        return isIAAF;
    }

    public String getEngOrganizer() {
        return engOrganizer;
    }

    public String getEngName() {
        return engName;
    }

    public String getEngLocation() {
        return engLocation;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public String getDisplayCreateDate() {
        return createDate == null ? null : DateUtil.format(createDate);
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public String getDisplayUpdateDate() {
        return updateDate == null ? null : DateUtil.format(updateDate);
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public String getShareContent(Locale locale) {
        StringBuilder builder = new StringBuilder();
        // Only the language code is compared. Any English locale, such as en_US, takes the English
        // fields; every other language takes the Chinese ones.
        String language = locale.getLanguage();
        if (language.equals(Locale.ENGLISH.getLanguage())) {
            // Like the later fields, an empty name is skipped.
            if (!TextUtils.isEmpty(engName)) {
                builder.append(engName);
                builder.append("\n");
            }
        } else {
            if (!TextUtils.isEmpty(name)) {
                builder.append(name);
                builder.append("\n");
            }
        }

        String displayDate = dateTime == null ? null : DateUtil.format(dateTime, getDateFormat());
        if (!TextUtils.isEmpty(displayDate)) {
            builder.append(displayDate);
            builder.append("\n");
        }

        if (language.equals(Locale.ENGLISH.getLanguage())) {
            if (!TextUtils.isEmpty(engLocation)) {
                builder.append(engLocation);
                builder.append("\n");
            }
        } else {
            if (!TextUtils.isEmpty(location)) {
                builder.append(location);
                builder.append("\n");
            }
        }

        // Added in either language, each followed by a newline.
        if (!TextUtils.isEmpty(distance)) {
            builder.append(distance);
            builder.append("\n");
        }

        if (!TextUtils.isEmpty(fee)) {
            builder.append(fee);
            builder.append("\n");
        }

        if (!TextUtils.isEmpty(quota)) {
            builder.append(quota);
            builder.append("\n");
        }

        // The organizer comes last and gets no trailing newline. For example, with only name "A"
        // and organizer "B" the result is "A\nB", but with no organizer it is "A\n". When every
        // field is empty, the result is "".
        if (language.equals(Locale.ENGLISH.getLanguage())) {
            if (!TextUtils.isEmpty(engOrganizer)) {
                builder.append(engOrganizer);
            }
        } else {
            if (!TextUtils.isEmpty(organizer)) {
                builder.append(organizer);
            }
        }

        return builder.toString();
    }

    /**
     * Drops the time part at midnight; other times are shown on the 24-hour clock.
     */
    public String getDateFormat() {
        // The calendar uses the default time zone, so whether the time counts as midnight depends
        // on the device's zone.
        Calendar calendar = Calendar.getInstance();
        // Throws when dateTime is null, so getShareContent checks it first.
        calendar.setTime(dateTime);
        // For example 19:30 gives "yyyy-MM-dd EEE HH:mm", while 00:00 gives only the date and
        // weekday.
        return (calendar.get(Calendar.HOUR_OF_DAY) == 0 && calendar.get(Calendar.MINUTE) == 0) ?
                "yyyy-MM-dd EEE" : "yyyy-MM-dd EEE HH:mm";
    }

    /**
     * Hashes only id, to match equals. A null id gives 31 * 1 + 0 = 31, so two events with null
     * ids hash alike, as equals requires.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing classes rather than using instanceof means a subclass instance never equals a
        // plain RaceEvent.
        if (getClass() != obj.getClass()) {
            return false;
        }
        RaceEvent other = (RaceEvent) obj;
        // Two events that both have a null id count as equal.
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }
        return true;
    }

    /**
     * Lists every field. RaceEventManager.updateRaceEvent logs this string.
     */
    @Override
    public String toString() {
        return "RaceEvent [id=" + id + ", name=" + name
                + ", url=" + url + ", organizer=" + organizer
                + ", location=" + location + ", level=" + level + ", dateTime="
                + dateTime + ", applyStartDate=" + applyStartDate + ", applyEndDate="
                + applyEndDate + ", fee=" + fee + ", distance=" + distance + ", quota="
                + quota + ", area=" + area + ", isLegalMeasure=" + isLegalMeasure
                + ", isAIMS=" + isAIMS + ", isIAAF=" + isIAAF + ", engOrganizer="
                + engOrganizer + ", engName=" + engName + ", engLocation=" + engLocation
                + ", createDate=" + createDate + ", updateDate=" + updateDate + ", isFavorite=" + isFavorite + "]";
    }
}
