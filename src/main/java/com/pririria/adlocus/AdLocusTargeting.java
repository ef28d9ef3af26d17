package com.pririria.adlocus;

import android.content.Context;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * This class holds targeting information (birth date, gender, tag and test mode)
 * that is passed along with ad requests.
 */
public class AdLocusTargeting {
    private boolean testMode = false;
    private Gender gender = Gender.UNKNOWN;
    private GregorianCalendar birthDate = null;
    private String tag = "";

    public AdLocusTargeting() {
    }

    /**
     * Disables push ads.
     *
     * @param ctx
     */
    public static void disablePush(Context ctx) {
        PushAd.disablePush(ctx);
    }

    /**
     * Enables push ads with the given key.
     *
     * @param ctx
     */
    public static void enablePush(Context ctx, String deployment_key) {
        PushAd.enablePush(ctx, deployment_key);
    }

    /**
     * Enables push ads with the given key and targeting information.
     *
     * @param ctx
     */
    public static void enablePush(Context ctx, String deployment_key, AdLocusTargeting config) {
        PushAd.enablePush(ctx, deployment_key, config);
    }

    public boolean getTestMode() {
        return testMode;
    }

    /**
     * Turn on or off test mode.
     * The default is false.
     *
     * @param testMode
     */
    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    /**
     * gets the age of this ad targeting instance.
     * @return age of this AdLocusTargeting instance, or -1 if no birth date is set
     */
    public int getAge() {
        if (birthDate == null)
            return -1;
        // Only calendar years are compared, so month and day are ignored. Someone born late in a
        // year counts one year older from January 1st.
        return Calendar.getInstance().get(Calendar.YEAR) -
                birthDate.get(Calendar.YEAR);
    }

    /**
     * gets the birthdate of this ad targeting instance.
     * @return birthDate of this AdLocusTargeting instance
     */
    public GregorianCalendar getBirthDate() {
        return birthDate;
    }

    /**
     * define a birth date for this AdLocusTargeting instance.
     * @param born: the birthdate to be assigned.
     */
    public void setBirthDate(GregorianCalendar born) {
        this.birthDate = born;
    }

    /**
     * sets the birth date to January 1st of the year that gives this age.
     * A negative age clears the birth date.
     * @param born_year: the age to be assigned.
     */
    public void setAge(int born_year) {
        if (born_year < 0) {
            this.birthDate = null;
        } else {
            // The birth date is January 1st of (current year - age). getAge() then returns the
            // same age until the year changes. For example, setAge(30) followed by getAge() gives
            // 30.
            this.birthDate = new GregorianCalendar(
                    Calendar.getInstance().get(Calendar.YEAR) - born_year,
                    Calendar.JANUARY, 1);
        }
    }

    /**
     * gets the gender of this AdLocusTargeting instance.
     * @return gender : the gender of this object.
     */
    public Gender getGender() {
        return gender;
    }

    /**
     * sets the gender of this instance. A null gender is stored as UNKNOWN.
     * @param gender
     */
    public void setGender(Gender gender) {
        this.gender = gender == null ? Gender.UNKNOWN : gender;
    }

    /**
     * gets the tag of this instance, or null if no tag is set.
     */
    public String getTag() {
        // The stored tag is never null, because setTag maps null to "". Callers get null for both
        // an unset tag and an empty one.
        return tag.equals("") ? null : tag;
    }

    /**
     * sets the tag to be used for this instance.
     * @param tag: the tag to be used.
     */
    public void setTag(String tag) {
        if (tag == null)
            this.tag = "";
        else
            this.tag = tag;
    }

    @Override
    public boolean equals(Object o) {
        boolean r = false;
        if (o instanceof AdLocusTargeting) {
            AdLocusTargeting t = (AdLocusTargeting) o;

            // Two instances are equal when age, test mode, gender and tag match. Birth dates in
            // the same year compare equal even if their days differ.
            r = t.getAge() == this.getAge()
                    && t.getTestMode() == this.getTestMode()
                    && t.getGender() == this.getGender()
                    && tag.equals(t.tag);
        } else {
            r = super.equals(o);
        }
        return r;
    }

    /**
     * This enumeration indicates the gender of the user for AdLocusTargeting use.
     *
     * May be unknown.
     */
    public enum Gender {
        UNKNOWN, MALE, FEMALE;
    }
}
