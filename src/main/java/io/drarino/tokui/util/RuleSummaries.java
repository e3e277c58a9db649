/*
 * Builds readable summaries of device rules for display: a condition that compares one attribute
 * with a value, a schedule's start time with its weekdays, and a rule's first action. Labels and
 * value names come from the DeviceModel's presentation and profile. For conditions the model is
 * found through the shared DeviceCollectionHolder; for actions it is passed in. describeRule puts
 * the model name in front of the text from describeAction. Format strings come from app resources,
 * and the condition and schedule methods return an empty string when their data is missing.
 */
package io.drarino.tokui.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateUtils;

import com.kenmore.airconditioner.R;

import io.drarino.sdk.DeviceCollectionHolder;
import io.drarino.sdk.client.drarino.models.AttributeValue;
import io.drarino.sdk.client.drarino.models.DeviceRules;
import io.drarino.sdk.device.DeviceCollection;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.TimeZone;

public class RuleSummaries
{
    /**
     * The result stays "" when any lookup in the chain fails, because a NullPointerException
     * raised anywhere in the try block, such as from a null collection, criteria or attribute, is
     * swallowed.
     */
    public static String describeCondition(Context context, DeviceRules.DeviceFilterCriteria filterCriteria) {
        String description = "";

        try {
            DeviceCollection devices = DeviceCollectionHolder.getDevices();
            String deviceId = filterCriteria.getDeviceId();
            // Each lookup is guarded, so a missing device id, model or presentation leaves the
            // values after it null instead of throwing.
            DeviceModel model = (deviceId != null) ? devices.getModel(deviceId) : null;
            DeviceProfile profile = (model != null) ? model.getProfile() : null;
            DeviceProfile.Presentation presentation = (model != null) ? model.getPresentation() : null;
            DeviceRules.ActionValue condition = filterCriteria.getAttribute();
            DeviceProfile.AttributeOptions options = (presentation != null) ? presentation.getAttributeOptionsById(condition.getId()) : null;
            Resources resources = context.getResources();
            int descriptionFmtId;

            // A null operation throws inside the switch and ends in the empty result. Any
            // operation other than greater-than or less-than uses the equals format.
            switch (filterCriteria.getOperation()) {
                case GREATER_THAN:
                    descriptionFmtId = R.string.schedule_condition_summary_greater_than_format;
                    break;
                case LESS_THAN:
                    descriptionFmtId = R.string.schedule_condition_summary_less_than_format;
                    break;
                case EQUALS:
                default:
                    descriptionFmtId = R.string.schedule_condition_summary_equals_format;
                    break;
            }

            // Value options exist only when the presentation has options for this attribute id.
            // The presentation came from the model, so model is non-null in this branch.
            boolean hasValueOptions = options != null && options.getValueOptions() != null;

            if (hasValueOptions) {
                String param1 = condition.getValue();
                String param2 = options.getLabel();
                // Here the attribute comes from the model, while the branch without options asks
                // the profile.
                DeviceProfile.Attribute attribute = model.getAttributeById(condition.getId());
                if (attribute != null) {
                    // The raw value, typed with the attribute's data type, is looked up among the
                    // option labels, and the raw string is passed as the second argument.
                    param1 = options.findValueOptionsLabel(new AttributeValue(param1, attribute.getDataType()), param1);
                }

                // The arguments are passed label first, then value, so each format string takes
                // the attribute label as its first argument and the value as its second.
                description = String.format(resources.getString(descriptionFmtId), param2, param1);

            } else {
                DeviceProfile.Attribute attribute = null;
                if (profile != null) {
                    attribute = profile.getAttributeById(condition.getId());
                }

                // Without value options, a description is built only when the profile knows the
                // attribute. The label becomes "" when there are no options, and the value becomes
                // "" when it is null.
                if (attribute != null) {
                    String arg1 = (condition.getValue() != null) ? condition.getValue() : "";
                    String arg2 = (options != null) ? options.getLabel() : "";
                    description = String.format(resources.getString(descriptionFmtId), arg2, arg1);
                }
            }

        } catch (NullPointerException ignore) {
        }

        return description;
    }

    public static String describeSchedule(Context context, DeviceRules.Schedule schedule) {
        String description = "";

        Calendar calendar = Calendar.getInstance();

        DeviceRules.Time startTime = schedule.getTime();

        // A schedule with no start time has no summary.
        if (startTime == null) {
            return description;
        }

        // The time is read in the rule's own time zone when one is given, otherwise in the
        // device's default zone.
        if (startTime.timeZone != null) {
            calendar.setTimeZone(TimeZone.getTimeZone(startTime.timeZone));
        }

        // Only the hour, minute and second are replaced; the date and milliseconds stay those of
        // now. formatDateTime then shows the instant in the device's zone, so 08:00 in a zone
        // three hours ahead of the device shows as 05:00.
        calendar.set(Calendar.HOUR_OF_DAY, startTime.hour);
        calendar.set(Calendar.MINUTE, startTime.minute);
        calendar.set(Calendar.SECOND, startTime.seconds);

        String startTimeString = DateUtils.formatDateTime(context, calendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME);

        DateFormatSymbols dfs = DateFormatSymbols.getInstance();
        // Short weekday names are indexed from 1 upward, starting at Calendar.SUNDAY, with index 0
        // empty. This is why each lookup below adds 1 to the ordinal, which shows ordinal 0 as
        // Sunday.
        String[] weekdayNames = dfs.getShortWeekdays();
        String stringResult = "";

        calendar = Calendar.getInstance();
        // A fresh Calendar in the default zone supplies the locale's first day. getFirstDayOfWeek
        // is 1-based, so subtracting 1 puts firstDay on the same 0-based scale as the ordinals.
        final int firstDay = calendar.getFirstDayOfWeek() - 1;

        DeviceRules.Schedule.DayOfWeek[] daysOfWeek = schedule.getDaysOfWeek();

        if (daysOfWeek != null) {
            // Order the days starting from the locale's first day of the week
            Arrays.sort(daysOfWeek, new Comparator<DeviceRules.Schedule.DayOfWeek>() {
                @Override
                public int compare(DeviceRules.Schedule.DayOfWeek dayOfWeek, DeviceRules.Schedule.DayOfWeek dayOfWeek1) {
                    // Each day is shifted so that the locale's first day sorts first. With
                    // firstDay 1, Monday (ordinal 1) gets key 0, and Sunday (ordinal 0) gets
                    // (0-1+7)%7 = 6, placing it last. The sort reorders the returned array itself.
                    int result = Integer.compare((dayOfWeek.ordinal() - firstDay + 7) % 7, (dayOfWeek1.ordinal() - firstDay + 7) % 7);
                    return result;
                }
            });

            // Lengths 1 to 6 name every day in order. A length of 7 uses a separate format that
            // names no days. A length of 0, or any count above 7, leaves the result empty.
            switch (daysOfWeek.length) {
                case 1:
                    stringResult = context.getString(R.string.schedule_time_and_days_1_format,
                            startTimeString,
                            weekdayNames[daysOfWeek[0].ordinal() + 1]);
                    break;

                case 2:
                    stringResult = context.getString(R.string.schedule_time_and_days_2_format,
                            startTimeString,
                            weekdayNames[daysOfWeek[0].ordinal() + 1],
                            weekdayNames[daysOfWeek[1].ordinal() + 1]);
                    break;

                case 3:
                    stringResult = context.getString(R.string.schedule_time_and_days_3_format,
                            startTimeString,
                            weekdayNames[daysOfWeek[0].ordinal() + 1],
                            weekdayNames[daysOfWeek[1].ordinal() + 1],
                            weekdayNames[daysOfWeek[2].ordinal() + 1]);
                    break;

                case 4:
                    stringResult = context.getString(R.string.schedule_time_and_days_4_format,
                            startTimeString,
                            weekdayNames[daysOfWeek[0].ordinal() + 1],
                            weekdayNames[daysOfWeek[1].ordinal() + 1],
                            weekdayNames[daysOfWeek[2].ordinal() + 1],
                            weekdayNames[daysOfWeek[3].ordinal() + 1]);
                    break;

                case 5:
                    stringResult = context.getString(R.string.schedule_time_and_days_5_format,
                            startTimeString,
                            weekdayNames[daysOfWeek[0].ordinal() + 1],
                            weekdayNames[daysOfWeek[1].ordinal() + 1],
                            weekdayNames[daysOfWeek[2].ordinal() + 1],
                            weekdayNames[daysOfWeek[3].ordinal() + 1],
                            weekdayNames[daysOfWeek[4].ordinal() + 1]);
                    break;

                case 6:
                    stringResult = context.getString(R.string.schedule_time_and_days_6_format,
                            startTimeString,
                            weekdayNames[daysOfWeek[0].ordinal() + 1],
                            weekdayNames[daysOfWeek[1].ordinal() + 1],
                            weekdayNames[daysOfWeek[2].ordinal() + 1],
                            weekdayNames[daysOfWeek[3].ordinal() + 1],
                            weekdayNames[daysOfWeek[4].ordinal() + 1],
                            weekdayNames[daysOfWeek[5].ordinal() + 1]);
                    break;

                case 7:
                    stringResult = context.getString(R.string.schedule_time_and_days_all_format,
                            startTimeString);
                    break;
            }
        }

        description = stringResult;

        return description;
    }

    public static String describeRule(Context context, DeviceModel model, DeviceRules.Rule rule, DeviceRules.DeviceAction ruleAction) {
        String result = "";

        // When no action is passed, the rule's action with attributes is used. If neither exists,
        // the result is empty.
        if (ruleAction == null) {
            ruleAction = rule.getActionWithAttributes();
        }

        if (ruleAction == null) {
            return result;
        }

        result += model.getName();
        // The " - " separator is added only when the name text is non-empty. For example, name
        // "Bedroom" and action "Mode: Cool" give "Bedroom - Mode: Cool".
        if (!result.isEmpty()) {
            result += " - ";
        }

        String actionDescription = describeAction(model, ruleAction);
        if (actionDescription.isEmpty()) {
            actionDescription = context.getString(R.string.rule_no_actions);
        }

        result += actionDescription;

        return result;
    }

    /**
     * Describes only the first attribute of the action, as "label: value". Placeholder text marks
     * a missing presentation, attribute or options entry instead of returning an empty string.
     */
    public static String describeAction(DeviceModel model, DeviceRules.DeviceAction ruleAction) {
        String result = "";

        DeviceProfile.Presentation presentation = (model != null) ? model.getPresentation() : null;

        if (presentation != null) {
            DeviceRules.ActionValue action = ruleAction.getFirstAttribute();

            DeviceProfile.AttributeOptions options = null;
            if (action != null) {
                options = presentation.getAttributeOptionsById(action.getId());
            }

            String attributeLabel = "<no attribute label>";
            String attributeValue = "<no value label>";

            // Both the options entry and the action are needed. If either is missing, both
            // placeholders remain in the output.
            if (options != null && action != null) {
                attributeLabel = options.getLabel();
                attributeValue = action.getValue();

                DeviceProfile.Attribute attribute = model.getAttributeById(action.getId());
                if (attribute != null) {
                    // The same value lookup as in describeCondition: the raw value is replaced by
                    // its option label when the model knows the attribute.
                    attributeValue = options.findValueOptionsLabel(new AttributeValue(attributeValue, attribute.getDataType()), attributeValue);
                }
            }

            result += attributeLabel;
            result += ": ";
            result += attributeValue;

        } else {
            result = "<no presentation>";
        }

        return result;
    }
}
