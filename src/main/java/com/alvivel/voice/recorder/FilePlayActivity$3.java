/*
 * Page change listener for the pager: it records the selected page in numberViewpager and swaps
 * the indicator dots so that only the selected page's dot uses the current-dot image. The scroll
 * callbacks are left empty.
 */
package com.alvivel.voice.recorder;

import android.support.v4.view.ViewPager;

class FilePlayActivity$3
  implements ViewPager.OnPageChangeListener
{
  final FilePlayActivity activity;

  FilePlayActivity$3(FilePlayActivity filePlayActivity)
  {
    activity = filePlayActivity;
  }

  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
  {
  }

  public void onPageScrollStateChanged(int state)
  {
  }

  // Highlights the page indicator dot for the selected page
  public void onPageSelected(int position)
  {
    activity.numberViewpager = position;
    // Only pages 0 and 1 update the dots, so any other index is stored but leaves both dots
    // unchanged.
    if (activity.numberViewpager == 0)
    {
      activity.fpIvDotFirst.setImageResource(R.drawable.p_dot_current);
      activity.fpIvDotSecond.setImageResource(R.drawable.p_dot);
    }
    else if (activity.numberViewpager == 1)
    {
      activity.fpIvDotSecond.setImageResource(R.drawable.p_dot_current);
      activity.fpIvDotFirst.setImageResource(R.drawable.p_dot);
    }
  }
}
