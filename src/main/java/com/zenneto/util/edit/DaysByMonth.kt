package com.zenneto.util.edit

import java.util.ArrayList

/**
 * Class DaysByMonth to set days inside wheel, without telling if the year is bissexstile or not.
 * This will be set after.
 */
internal class DaysByMonth : ArrayList<Int>(){
    /**
     * Indexed by Calendar.MONTH, where 0 is January. February's leap day is added by
     * checkBissexstile.
     */
    init {
        add(31)
        add(28)
        add(31)
        add(30)
        add(31)
        add(30)
        add(31)
        add(31)
        add(30)
        add(31)
        add(30)
        add(31)
    }
}
