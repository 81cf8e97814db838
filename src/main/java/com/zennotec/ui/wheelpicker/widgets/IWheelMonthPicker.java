package com.zennotec.ui.wheelpicker.widgets;

/**
 * Month wheel: the month chosen by the program and the month under the wheel's middle row.
 */
public interface IWheelMonthPicker {

    int getSelectedMonth();

    void setSelectedMonth(int month);

    int getCurrentMonth();
}
