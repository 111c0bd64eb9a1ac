/*
 * Sets the inherited API_SERVER from SolutionConfig.getAjax() once, when the class initializes.
 */
package com.velverio.map.ajax;

import com.velverio.map.ajax.base.AjaxAPI;
import com.velverio.map.solution.SolutionConfig;

public abstract class JCAjaxAPIBase extends AjaxAPI {
    static {
        API_SERVER = SolutionConfig.getAjax();
    }
}
