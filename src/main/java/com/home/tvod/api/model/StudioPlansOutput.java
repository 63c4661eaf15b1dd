/*
 * Gson maps a studio plans response onto this class: a list of plan items, the default_plan
 * string, and a status string with a numeric code, all read through getters.
 */
package com.home.tvod.api.model;

import com.google.gson.annotations.SerializedName;
import com.home.tvod.model.SubPlansItem;

import java.util.List;

public class StudioPlansOutput {

	@SerializedName("plans")
	private List<SubPlansItem> plans;

	@SerializedName("default_plan")
	private String defaultPlan;

	@SerializedName("status")
	private String status;

	@SerializedName("code")
	private int code;

	public int getCode() {
		return code;
	}

	public List<SubPlansItem> getPlans() {
		return plans;
	}

	public String getDefaultPlan() {
		return defaultPlan;
	}

	public String getStatus() {
		return status;
	}
}
