/*
 * Collects which parent-center settings changed, as public flags that callers set, plus a duration
 * in `time`, and turns them into UmengTracker events when `exitPC` runs. `getAgeStr` builds an age
 * label from AccountManager's baby birthday through `getAge`, and every nested event carries that
 * label. Each flag is cleared just before its event is sent, so a second `exitPC` reports only the
 * settings flagged since the first. As a singleton object, the flags and `time` are process-wide
 * shared state.
 */
package com.jalnoren.plugin.parentcenter.common

import com.jalnoren.analytics.UmengTracker
import com.jalnoren.utils.PC_KeyChainUtils
import java.util.Calendar
import java.util.Date

object UmengAnalysisHelper {

    /**
     * Each flag, once true, makes exitPC send one event for the matching setting and then resets
     * it to false.
     */
    var wakeTime = false
    var sleepTime = false
    var everydayUsetime = false
    var weekdayUsetime = false
    var weekendUsetime = false
    var everdayResttime = false
    var weekdayResttime = false
    var weekendResttime = false
    var nightRest = false
    var babyAlarm = false
    var sitting = false

    /**
     * exitPC compares this against multiples of 60000 as minute buckets; zero or a negative value
     * sends no duration event.
     */
    var time: Long = 0

    // Age capped at 6; -1 when not logged in or no baby info.
    fun getBabyAge(): Int {
        if (!AccountManager.isLogin()) return -1
        val babyInfo = AccountManager.getBabyInfo()
        if (babyInfo == null) return -1
        // birthday is multiplied by 1000 because getAge takes milliseconds; the cap keeps every
        // older age as the single value 6.
        val age = getAge(babyInfo.birthday * 1000)
        return if (age > 6) 6 else age
    }

    /**
     * Builds the label passed as the last argument of every nested event in exitPC: one label when
     * logged out, one when logged in without baby info, otherwise the age, with ages above 6
     * folded into one 6+ label, e.g. age 3 gives 登录_3岁.
     */
    fun getAgeStr(): String {
        if (!AccountManager.isLogin()) return "未登录"
        val babyInfo = AccountManager.getBabyInfo()
        if (babyInfo == null) return "登录未填"
        val age = getAge(babyInfo.birthday * 1000)
        return if (age > 6) "登录_6+岁" else "登录_${age}岁"
    }

    // Full years between the given birth time (ms) and now; 0 for a future birth time.
    fun getAge(birthMillis: Long): Int {
        val birthDate = Date(birthMillis)
        val now = Calendar.getInstance()
        // Checked before any field is read, so a birth time later than now never yields a negative
        // age.
        if (now.time.before(birthDate)) return 0

        val nowYear = now.get(Calendar.YEAR)
        val nowMonth = now.get(Calendar.MONTH)
        val nowDay = now.get(Calendar.DAY_OF_MONTH)

        // The same Calendar is reused for the birth date, which is why today's fields are read
        // first; reading them after this line would return the birth date's fields.
        now.time = birthDate
        val birthYear = now.get(Calendar.YEAR)
        val birthMonth = now.get(Calendar.MONTH)
        val birthDay = now.get(Calendar.DAY_OF_MONTH)

        // Subtract one when this year's birthday has not come yet: a year difference of 6 with
        // today month 5 day 3 and birth month 5 day 10 hits the equal-month, earlier-day case and
        // gives 5; birth month 7 also gives 5; birth month 3 keeps 6.
        var age = nowYear - birthYear
        if (nowMonth <= birthMonth) {
            if (nowMonth == birthMonth) {
                if (nowDay < birthDay) age--
            } else {
                age--
            }
        }
        return age
    }

    // Sends the events for all changed settings and the usage time bucket.
    fun exitPC() {
        // Computed once up front so every nested event in this call carries the same age label.
        val ageLabel = getAgeStr()

        // The setting value is read at exit time, so the event reports the final stored choice,
        // not each intermediate edit.
        if (wakeTime) {
            wakeTime = false
            UmengTracker.getInstance().sendEvent(
                "D1D0AC0B479B902DC36F3F163AFFEFBD",
                PC_KeyChainUtils.getValues("PC_WakeTime")
            )
        }

        if (sleepTime) {
            sleepTime = false
            UmengTracker.getInstance().sendEvent(
                "ECC333E9AA1686C48C4F914D481CD879",
                PC_KeyChainUtils.getValues("PC_SleepTime")
            )
        }

        // Nested events pair the stored setting value with ageLabel, so the same value is reported
        // separately per age label.
        if (everydayUsetime) {
            everydayUsetime = false
            UmengTracker.getInstance().reportNestedEvent(
                "271F1FE406FAE395438FF826DF6F05E8",
                PC_KeyChainUtils.getValues("PC_Daily_UseTime"),
                ageLabel
            )
        }

        if (weekdayUsetime) {
            weekdayUsetime = false
            UmengTracker.getInstance().reportNestedEvent(
                "F2082C1458889E12BCAD66C246EAEC2B",
                PC_KeyChainUtils.getValues("PC_PR_Weekday_UseTime"),
                ageLabel
            )
        }

        if (weekendUsetime) {
            weekendUsetime = false
            UmengTracker.getInstance().reportNestedEvent(
                "509E752F4FEE1D045075E8AB23C8D7B2",
                PC_KeyChainUtils.getValues("PC_PR_Weekend_UseTime"),
                ageLabel
            )
        }

        if (everdayResttime) {
            everdayResttime = false
            UmengTracker.getInstance().reportNestedEvent(
                "73E748D24B9725861F4D8E3B72833A54",
                PC_KeyChainUtils.getValues("PC_Daily_RestTime"),
                ageLabel
            )
        }

        if (weekdayResttime) {
            weekdayResttime = false
            UmengTracker.getInstance().reportNestedEvent(
                "907C344A987AB3F6B79E879B2D3B20C0",
                PC_KeyChainUtils.getValues("PC_PR_Weekday_RestTime"),
                ageLabel
            )
        }

        if (weekendResttime) {
            weekendResttime = false
            UmengTracker.getInstance().reportNestedEvent(
                "9EE4E4FDC006CF06A0E2AED544B938A5",
                PC_KeyChainUtils.getValues("PC_PR_Weekend_RestTime"),
                ageLabel
            )
        }

        // sitting and babyAlarm are reported only for a logged-in user; while logged out their
        // flags stay true and are sent by a later exitPC after login.
        if (AccountManager.isLogin()) {
            if (sitting) {
                sitting = false
                // A stored value of exactly "1" picks the 开启 label; any other stored value picks
                // 关闭.
                if ("1" == PC_KeyChainUtils.getValues("PC_SittingTip")) {
                    UmengTracker.getInstance().reportNestedEvent(
                        "B821D303A1B47A742DDB5EB39D404031", "开启", ageLabel
                    )
                } else {
                    UmengTracker.getInstance().reportNestedEvent(
                        "B821D303A1B47A742DDB5EB39D404031", "关闭", ageLabel
                    )
                }
            }

            if (babyAlarm) {
                babyAlarm = false
                if ("1" == PC_KeyChainUtils.getValues("PC_BabyAlarm")) {
                    UmengTracker.getInstance().reportNestedEvent(
                        "CA54842B29E409D67571200927230606", "开启", ageLabel
                    )
                } else {
                    UmengTracker.getInstance().reportNestedEvent(
                        "CA54842B29E409D67571200927230606", "关闭", ageLabel
                    )
                }
            }
        }

        // Unlike the two settings above, nightRest is reported whether or not the user is logged
        // in.
        if (nightRest) {
            nightRest = false
            if ("1" == PC_KeyChainUtils.getValues("PC_NightRest")) {
                UmengTracker.getInstance().reportNestedEvent(
                    "4A002E13083C407161268C086C168AB2", "开启", ageLabel
                )
            } else {
                UmengTracker.getInstance().reportNestedEvent(
                    "4A002E13083C407161268C086C168AB2", "关闭", ageLabel
                )
            }
        }

        // Buckets run in one-minute steps up to 15 minutes, then five-minute steps; e.g. 125000
        // fails the <60000 and <120000 tests and matches <180000, giving the 2-3分钟 bucket. The
        // last branch catches everything from 1500000 up.
        if (time > 0) {
            when {
                time < 60000 ->
                    UmengTracker.getInstance().sendEvent("BBA44FE764547F5E09D0121FF12E8338", "1分钟")
                time < 120000 ->
                    UmengTracker.getInstance().sendEvent("BBA44FE764547F5E09D0121FF12E8338", "1-2分钟")
                time < 180000 ->
                    UmengTracker.getInstance().sendEvent("BBA44FE764547F5E09D0121FF12E8338", "2-3分钟")
                time < 240000 ->
                    UmengTracker.getInstance().sendEvent("BBA44FE764547F5E09D0121FF12E8338", "3-4分钟")
                time < 300000 ->
                    UmengTracker.getInstance().sendEvent("BBA44FE764547F5E09D0121FF12E8338", "4-5分钟")
                time < 360000 ->
                    UmengTracker.getInstance().sendEvent("BBA44FE764547F5E09D0121FF12E8338", "5-6分钟")
                time < 420000 ->
                    UmengTracker.getInstance().sendEvent("BBA44FE764547F5E09D0121FF12E8338", "6-7分钟")
                time < 480000 ->
                    UmengTracker.getInstance().sendEvent("BBA44FE764547F5E09D0121FF12E8338", "7-8分钟")
                time < 540000 ->
                    UmengTracker.getInstance().sendEvent("BBA44FE764547F5E09D0121FF12E8338", "8-9分钟")
                time < 600000 ->
                    UmengTracker.getInstance().sendEvent("BBA44FE764547F5E09D0121FF12E8338", "9-10分钟")
                time < 660000 ->
                    UmengTracker.getInstance().sendEvent("BBA44FE764547F5E09D0121FF12E8338", "10-11分钟")
                time < 720000 ->
                    UmengTracker.getInstance().sendEvent("BBA44FE764547F5E09D0121FF12E8338", "11-12分钟")
                time < 780000 ->
                    UmengTracker.getInstance().sendEvent("BBA44FE764547F5E09D0121FF12E8338", "12-13分钟")
                time < 840000 ->
                    UmengTracker.getInstance().sendEvent("BBA44FE764547F5E09D0121FF12E8338", "13-14分钟")
                time < 900000 ->
                    UmengTracker.getInstance().sendEvent("BBA44FE764547F5E09D0121FF12E8338", "14-15分钟")
                time < 1200000 ->
                    UmengTracker.getInstance().sendEvent("BBA44FE764547F5E09D0121FF12E8338", "15-20分钟")
                time < 1500000 ->
                    UmengTracker.getInstance().sendEvent("BBA44FE764547F5E09D0121FF12E8338", "20-25分钟")
                time >= 1500000 ->
                    UmengTracker.getInstance().sendEvent("BBA44FE764547F5E09D0121FF12E8338", "25分钟以上")
            }
        }
    }
}
