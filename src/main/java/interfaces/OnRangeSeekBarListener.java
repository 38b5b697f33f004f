/*
 * Declares four callbacks that each receive the RangeSeekBarView, an int index and a float value:
 * one on creation, and one each when a seek starts, moves and stops.
 */
package interfaces;

import view.RangeSeekBarView;

public interface OnRangeSeekBarListener
{
    void onCreate(RangeSeekBarView rangeSeekBarView, int index, float value);
    void onSeek(RangeSeekBarView rangeSeekBarView, int index, float value);
    void onSeekStart(RangeSeekBarView rangeSeekBarView, int index, float value);
    void onSeekStop(RangeSeekBarView rangeSeekBarView, int index, float value);
}
