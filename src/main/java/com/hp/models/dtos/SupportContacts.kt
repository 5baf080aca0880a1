/*
 * Gson-mapped model of a support-contact list: the JSON key support_contacts fills a list of
 * SupportContact entries, and snake_case keys such as start_day map onto camelCase fields.
 */
package com.hp.models.dtos

import com.google.gson.annotations.SerializedName

data class SupportContacts(@SerializedName("support_contacts") val supportContacts: List<SupportContact>) {

    /**
     * Location codes for comparing against SupportContact.location; nothing here limits location
     * to these values.
     */
    object Location {
        const val USA = "US"
        const val UNITED_KINGDOM = "UK"
        const val INDIA = "INDIA"
    }

    data class SupportContact(
            val email: String,
            @SerializedName("end_day")
            val endDay: Int,
            @SerializedName("end_hour")
            val endHour: String,
            @SerializedName("full_time_service")
            val fullTimeService: Boolean,
            val location: String,
            val phone: String,
            @SerializedName("start_day")
            val startDay: Int,
            @SerializedName("start_hour")
            val startHour: String,
            val zone: String
    )
}
