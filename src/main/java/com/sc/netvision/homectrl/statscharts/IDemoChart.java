package com.sc.netvision.homectrl.statscharts;

import android.content.Context;
import android.content.Intent;

/**
 * IDemoChart for homectrl
 */
public interface IDemoChart {
    /**
     * Keys under which a chart's name and description are stored, as when the charts are listed
     * for selection.
     */
    public static final String NAME = "name";
  public static final String DESC = "desc";

  /**
   * Returns the name.
   *
   * @return the name
   */
  String getName();

  /**
   * Returns the description.
   *
   * @return the description
   */
  String getDesc();

  /**
   * Executes the chart demo.
   *
   * @param context the context
   * @return the built intent
   */
  Intent execute(Context context);
}
