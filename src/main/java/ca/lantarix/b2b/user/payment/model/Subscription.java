/*
 * Gson model of the subscription status reply, including the list of offered plans and the ids of
 * the active and next-month plans. The name lookups scan the plan list for a matching id and, as a
 * side effect, store the matched Plan, so each detail getter returns null until its matching name
 * getter has run. Flags arrive as strings and are true when they match "1". Dates arrive as text
 * and are reformatted for display.
 */
package ca.lantarix.b2b.user.payment.model;

import ca.lantarix.b2b.user.utils.CollectionUtils;
import ca.lantarix.b2b.user.utils.StringUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Subscription implements Serializable {

    @SerializedName("success")
    @Expose
    private String success;

    @SerializedName("msg")
    @Expose
    private String message;

    @SerializedName("is_subscription_on")
    @Expose
    private String subscriptionOn;

    @SerializedName("is_subscription_active")
    @Expose
    private String subscriptionActive;

    @SerializedName("subscription_end")
    @Expose
    private String subscriptionEnd;

    @SerializedName("plan_detail")
    @Expose
    private List<Plan> planDetails;
    @SerializedName("active_plan")
    @Expose
    private String activePlan;
    @SerializedName("next_month_plan")
    @Expose
    private String nextMonthPlan;
    /**
     * Not filled by Gson; set only by getActivePlanName and getNextMonthPlanName.
     */
    private Plan activePlanDetail;
    private Plan nextMonthPlanDetail;
    @SerializedName("payment_mode")
    @Expose
    private String paymentMode;

    /**
     * A primitive int, so a missing number_of_cards reads as 0.
     */
    @SerializedName("number_of_cards")
    @Expose
    private int numberOfCards;

    public String getActivePlan() {
        return StringUtils.nullToEmpty(activePlan);
    }

    public String getActivePlanName() {
        for (Subscription.Plan plan : getPlanDetails()) {
            // Plan ids are compared exactly and the first match wins. With no match, the stored
            // detail is left unchanged and "" is returned.
            if (plan.getPlanId().equals(getActivePlan())) {
                activePlanDetail = plan;
                return plan.getPlanName();
            }
        }
        return "";
    }

    /**
     * Memo for getHighestPricedPlanId; highestPrice keeps the best price seen and persists between
     * calls.
     */
    private String cachedHighestPlanId;
    private float highestPrice = 0;

    public String getHighestPricedPlanId() {
        // Once a plan id is cached, later calls return it without scanning again. A null result is
        // not cached, so the next call scans again but still compares against the stored
        // highestPrice.
        if (cachedHighestPlanId != null) {
            return cachedHighestPlanId;
        }
        String highPlanId = null;
        try {
            for (Plan plan : getPlanDetails()) {
                // The comparison is strict, so ties keep the earlier plan and plans priced 0 or
                // less never win. Prices 0, 5, 9, 9 select the third plan; all zeros give null.
                if (plan.getPlanPrice() > highestPrice) {
                    highestPrice = plan.getPlanPrice();
                    highPlanId = plan.getPlanId();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        cachedHighestPlanId = highPlanId;

        return highPlanId;
    }

    public String getMessage() {
        return StringUtils.nullToEmpty(message);
    }

    public String getSubscriptionEnd() {
        return StringUtils.nullToEmpty(subscriptionEnd);
    }

    /**
     * Null until getActivePlanName has found a matching plan, so call that first.
     */
    public Plan getActivePlanDetail() {
        return activePlanDetail;
    }

    public Plan getNextMonthPlanDetail() {
        return nextMonthPlanDetail;
    }

    public String getNextMonthPlan() {
        return StringUtils.nullToEmpty(nextMonthPlan);
    }

    public String getNextMonthPlanName() {
        for (Subscription.Plan plan : getPlanDetails()) {
            if (plan.getPlanId().equals(getNextMonthPlan())) {
                nextMonthPlanDetail = plan;
                return plan.getPlanName();
            }
        }
        return "";
    }

    public int getNumberOfCards() {
        return numberOfCards;
    }

    public String getPaymentMode() {
        return StringUtils.nullToEmpty(paymentMode);
    }

    public List<Plan> getPlanDetails() {
        return CollectionUtils.nonNullList(planDetails);
    }

    public String getNextBillingDate() {
        String returnValue = null;
        // Parses subscription_end with this pattern, adds one day and reformats the result as
        // day-month-year, so the day after the end date is shown as the next billing date.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault());
        try {
            Date endDate = dateFormat.parse(getSubscriptionEnd());
            Calendar cal = Calendar.getInstance();
            cal.setTime(endDate);
            cal.add(Calendar.DATE, 1);
            dateFormat = new SimpleDateFormat("dd-MMM-yy", Locale.getDefault());
            returnValue = dateFormat.format(cal.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return StringUtils.nullToEmpty(returnValue);
    }

    public String getSuccess() {
        return StringUtils.nullToEmpty(success);
    }

    public boolean isSubscriptionOn() {
        return StringUtils.equalsTrimmed(subscriptionOn, "1");
    }

    public boolean isSubscriptionActive() {
        return StringUtils.equalsTrimmed(subscriptionActive, "1");
    }

    /**
     * One offered plan. A missing price reads as 0 through getPlanPrice, and isActivated requires
     * the isactivated text to be exactly "1", with no trimming.
     */
    public static class Plan implements Serializable {
        @SerializedName("plan_id")
        @Expose
        private String planId;
        @SerializedName("plan_name")
        @Expose
        private String planName;
        @SerializedName("plan_type")
        @Expose
        private String planType;
        @SerializedName("plan_price")
        @Expose
        private Float planPrice;
        @SerializedName("isactivated")
        @Expose
        private String isActivatedText;
        @SerializedName("panic_types")
        @Expose
        private String panicTypes;

        @SerializedName("panic_type")
        @Expose
        String panicType;

        private String getPanicType() {
            return StringUtils.nullToEmpty(panicType);
        }

        public String getPlanId() {
            return StringUtils.nullToEmpty(planId);
        }

        public String getActivatedText() {
            return StringUtils.nullToEmpty(isActivatedText);
        }

        public String getPlanName() {
            return StringUtils.nullToEmpty(planName).trim();
        }

        public String[] getPanicTypeList() {
            // Splits the comma list exactly as sent, so "a,b" gives two entries and an empty
            // string gives one empty entry; spaces are kept.
            return getPanicType().split(",");
        }

        public String getPanicTypes() {
            return StringUtils.nullToEmpty(panicTypes);
        }

        public String getPlanType() {
            return StringUtils.nullToEmpty(planType);
        }

        public Float getPlanPrice() {
            if (planPrice != null)
                return planPrice;
            return 0F;
        }

        public boolean isActivated() {
            return "1".equals(getActivatedText());
        }
    }
}
