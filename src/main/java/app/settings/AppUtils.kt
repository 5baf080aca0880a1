package app.settings

import android.app.Activity
import android.content.ComponentName
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.res.AssetManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Layout
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AlignmentSpan
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import analytics.AnalyticsEvent
import analytics.AnalyticsLogger
import analytics.EventCategory

import app.sync.ConnectionState

import c.d.i.permission.AppPermission

import app.model.config.WatchPrefs
import app.model.filter.EventCategory as FilterCategory
import app.device.command2.Region

import app.dialog.MessageDialog
import app.permission.BackClickListener

import app.io.Subscription

import com.google.common.annotations.VisibleForTesting
import com.google.common.base.Preconditions
import com.google.common.base.Verify
import com.google.common.base.VerifyException
import com.google.firebase.analytics.FirebaseAnalytics
import com.hp.models.dtos.WorldClockDto
import com.hp.wearable.tommy.R

import io.grpc.InternalServiceProviders
import io.grpc.Status
import io.grpc.internal.JsonUtil
import io.grpc.internal.LongCounter
import io.grpc.internal.ServiceConfigUtil

import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.functions.Function
import io.reactivex.internal.functions.Functions
import io.reactivex.internal.subscriptions.EmptySubscription
import io.reactivex.internal.subscriptions.ScalarSubscription
import io.reactivex.plugins.RxJavaPlugins

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.reactivestreams.Publisher
import org.reactivestreams.Subscriber

import java.io.IOException
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Collections
import java.util.EnumSet
import java.util.HashMap
import java.util.Locale
import java.util.Objects
import java.util.ServiceConfigurationError
import java.util.ServiceLoader
import java.util.concurrent.Callable
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.LongAdder

/** @brief This class provides a collection of functions */
object AppUtils {

    /**
     * Configure the toolbar/action bar.
     *
     * @param aActivity The activity whose action bar/toolbar will be configured.
     * @param aTitle The title that appears on the action bar.
     * @param aListener The listener to handle the back flow.
     * @param aShowBack True if the back button needs to be shown.
     */
    @JvmStatic
    fun setupToolbar(
        aActivity: AppCompatActivity,
        aTitle: String,
        aListener: View.OnClickListener?,
        aShowBack: Boolean
    ) {
        //Action bar in these activities is actually a toolbar. So we need to get the action
        // bar instance and change the title and back button.
        aActivity.supportActionBar?.let {
            val textView = aActivity.findViewById<TextView>(R.id.text_view_toolbar_title)
            // A custom title view in the layout takes precedence over the action bar title.
            if (textView != null) {
                textView.text = aTitle
            } else {
                it.title = aTitle
            }
            it.setHomeAsUpIndicator(ContextCompat.getDrawable(aActivity, R.drawable.ic_backarrow))
            //Add the back button if required
            it.setDisplayHomeAsUpEnabled(aShowBack)
        }
        //Also change the back button behaviour if needed.
        val toolBar = aActivity.findViewById<Toolbar>(R.id.toolbar_widget)
        // The click listener is replaced only when the back button is shown. A null listener falls
        // back to BackClickListener.
        if (toolBar != null && aShowBack) {
            //Now change the back button behaviour
            toolBar.setNavigationOnClickListener(aListener ?: BackClickListener(aActivity))
        }
    }

    /**
     * Show a message dialog with a set of buttons. It shows the dialog
     * and returns immediately.
     *
     * @param aActivity The activity to be used for showing the dialog.
     * @param aMessage The message to be shown in the dialog.
     * @param aTitle The title to be shown on the dialog
     * @param aEventListener A valid event listener.
     */
    @JvmStatic
    fun showMessageDialog(
        aActivity: AppCompatActivity,
        aMessage: String,
        aTitle: String,
        aEventListener: View.OnClickListener?
    ) {
        //Show the message dialog.
        val messageDialog = MessageDialog(aActivity)
        messageDialog.setTitle(aTitle)
        messageDialog.setMessage(aMessage)
        // Only the third button slot is filled, with OK.
        messageDialog.setButtons(
            null,
            null,
            aActivity.getString(R.string.btn_OK),
            aEventListener
        )
        messageDialog.show()
    }

    @JvmStatic
    fun showCenteredToast(context: Context, string: String) {
        val spannableText = SpannableString(string)
        spannableText.setSpan(
            AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER),
            0,
            spannableText.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        Toast.makeText(context, spannableText, Toast.LENGTH_LONG).show()
    }


    /**
     * Get the status from the context if it's cancelled, null if the context is not cancelled.
     */
    @JvmStatic
    fun statusOfCancellation(context: io.grpc.Context): Status? {
        Preconditions.checkNotNull(context, "context must not be null")
        if (!context.isCancelled()) { // Not yet cancelled.
            return null
        }
        // With no recorded cause the status carries a fixed description. A TimeoutException keeps
        // its own message.
        val cancellationCause = context.cancellationCause()
            ?: return Status.CANCELLED
                .withDescription("io.grpc.Context was cancelled without error")
        if (cancellationCause is TimeoutException) {
            return Status.DEADLINE_EXCEEDED
                .withDescription(cancellationCause.message)
                .withCause(cancellationCause)
        }
        val status = Status.fromThrowable(cancellationCause)
        // Only an UNKNOWN status whose cause is the very same object gets the replacement
        // description. Every other status keeps its code and gets the cause attached.
        return if (Status.Code.UNKNOWN == status.code && status.cause === cancellationCause) {
            // The cancellation cause was some plain Throwable that got wrapped,
            // but we want to show a different description.
            Status.CANCELLED.withDescription("Context cancelled").withCause(cancellationCause)
        } else status.withCause(cancellationCause)
    }

    /**
     * returns true if network connection is available, else returns false
     * @param aContext: The context making the call
     */
    @JvmStatic
    fun isNetworkAvailable(aContext: Context?): Boolean {
        // Each missing piece (context, ConnectivityManager, active network) is logged and treated
        // as no network.
        if (aContext == null) {
            Log.e("NetworkStatus", "isNetworkAvailable.aContext.null");
            return false
        }

        val manager: ConnectivityManager? =
            aContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

        if (manager == null) {
            Log.e("NetworkStatus", "isNetworkAvailable.ConnectivityManager.null");
            return false
        }

        val networkInfo: NetworkInfo? = manager.activeNetworkInfo

        if (networkInfo == null) {
            Log.e("NetworkStatus", "isNetworkAvailable.netInfo.null");
            return false
        }

        // A network that is still connecting also counts as available.
        return networkInfo.isConnectedOrConnecting()
    }


    @JvmStatic
    fun checkNetworkAndWarn(aActivity: AppCompatActivity, aListener: View.OnClickListener?): Boolean {

        // Returns true when there is no network and the warning dialog was shown, false otherwise.
        if (!isNetworkAvailable(aActivity)) {
            showMessageDialog(
                aActivity,
                aActivity.getString(R.string.login_webview_network_no_available),
                aActivity.getString(R.string.internet_error_title),
                aListener
            )
            return true
        }

        return false
    }

    /**
     * This function is to convert Grpc provider jsons to LoadBalancingConfig list
     * @param rawLoadBalancingPolicyConfig: Json array of Grpc providers
     */
    @JvmStatic
    fun parseServiceConfigList(rawLoadBalancingPolicyConfig: List<Map<String, *>>?): List<ServiceConfigUtil.LbConfig>? {

        // Null input gives null, while an empty list gives an empty unmodifiable list.
        if (rawLoadBalancingPolicyConfig == null)
            return null

        val loadBalancingConfigList = ArrayList<ServiceConfigUtil.LbConfig>()
        for (rawConfig in rawLoadBalancingPolicyConfig) {
            // Each entry must map exactly one provider name to its config. An empty or multi-key
            // map aborts the whole parse.
            if (rawConfig.size != 1) {
                throw RuntimeException(
                    "There are ${rawConfig.size} fields in a LoadBalancingConfig object. "
                            + "Exactly one is expected. Config=$rawConfig"
                )
            }
            val providerName = rawConfig.keys.first()
            val rawProviderValue =
                JsonUtil.getObject(rawConfig, providerName)
            loadBalancingConfigList.add(
                ServiceConfigUtil.LbConfig(providerName, rawProviderValue)
            )
        }

        return Collections.unmodifiableList(loadBalancingConfigList)
    }

    @JvmStatic
    fun isLimerickOneOrTwo(aCode: Short): Boolean {

        val region = Region.fromCode(aCode)


        if ((region == Region.LIMERICK_I)
            || ((region == Region.LIMERICK_II))
        )
            return true

        return false

    }

    @JvmStatic
    fun isLimerickOneOrTralee(aCode: Short): Boolean {

        val region = Region.fromCode(aCode)

        if ((region == Region.LIMERICK_I)
            || ((region == Region.TRALEE_I))
        )
            return true

        return false

    }

    // True for a model id other than 0, that is, when a watch model is paired
    @JvmStatic
    fun isWatchModelSet(aCode: Short): Boolean = aCode.toInt() != 0

    // True when the code maps to a known region
    @JvmStatic
    fun isSupportedRegion(aCode: Short): Boolean = Region.fromCode(aCode) != Region.UNKNOWN

    /**
     * Parses a string to a key -> value map
     *
     * @param input String to parse
     * @param key Delimiter (a regular expression) between the items; "," when empty
     *
     * @return Map of key-value(s) parsed from the input
     */
    @JvmStatic
    fun stringToMap(input: String?, key: String): Map<String, String> {
        var delimiter = key
        delimiter = if (!key.isEmpty()) key else ","
        val list = ArrayList<String>()

        try {
            if (input != null) {
                // The delimiter is a regular expression, so "." or "|" must be escaped. Trailing
                // empty items are dropped, and an invalid pattern leaves the list empty.
                list.addAll(input.split(delimiter.toRegex()).dropLastWhile { it.isEmpty() })
            }
        } catch (e: Exception) {
            Log.e("CollectionHelper", "stringToList.Exception = " + e.message)
        }

        //Pair up consecutive items as key and value
        val map = HashMap<String, String>()

        // A single item cannot form a pair, so it yields an empty map.
        if (list.size >= 2) {
            // Items pair up in order: "a,1,b,2,c" gives {a=1, b=2}. The unpaired last item throws
            // inside the try and is dropped. A repeated key keeps its last value.
            for (i in list.indices step 2) {
                try {
                    map[list[i]] = list[i + 1]
                } catch (e: Exception) {
                    Log.e("CollectionHelper", "listToMap.Exception = " + e.message)
                }

            }
        }

        return map
    }

    @JvmStatic
    fun saturatedAdd(a: Long, b: Long): Long {
        // For example, Long.MAX_VALUE + 1 wraps to Long.MIN_VALUE, which is negative, so
        // Long.MAX_VALUE is returned.
        val naiveSum = a + b
        // A sum that overflowed to a negative value saturates at Long.MAX_VALUE
        return if (naiveSum < 0) {
            Long.MAX_VALUE
        } else naiveSum
    }

    @JvmStatic
    fun rethrowIfFatal(e: Throwable) {
        // These three kinds of error propagate at once. Any other Throwable returns normally so
        // the caller can deliver it as an error signal.
        if (e is VirtualMachineError) {
            throw e
        } else if (e is ThreadDeath) {
            throw e
        } else if (e is LinkageError) {
            throw e
        }
    }

    @JvmStatic
    fun <T, R> emitScalarFlatMap(
        source: Publisher<T>,
        subscriber: Subscriber<in R>,
        mapper: Function<in T, out Publisher<out R>>
    ): Boolean {
        val empty = EmptySubscription.INSTANCE
        // Only a source that is also Callable is handled here. Returning false tells the caller to
        // subscribe the usual way. Every other path returns true after the subscriber has received
        // a subscription.
        if (source !is Callable<*>) {
            return false
        }
        val t: T?
        try {
            t = source.call() as T?
        } catch (ex: Throwable) {
            rethrowIfFatal(ex)
            // onSubscribe must come before onError or onComplete, as Reactive Streams requires, so
            // each early exit first hands over the empty subscription.
            subscriber.onSubscribe(empty)
            subscriber.onError(ex)
            return true
        }

        // A null result from call() counts as an empty source and completes without calling the
        // mapper.
        if (t == null) {
            subscriber.onSubscribe(empty)
            subscriber.onComplete()
            return true
        }
        val r: Publisher<out R>
        try {
            r = Objects.requireNonNull(
                mapper.apply(t),
                "The mapper returned a null Publisher"
            )
        } catch (ex: Throwable) {
            rethrowIfFatal(ex)
            subscriber.onSubscribe(empty)
            subscriber.onError(ex)
            return true
        }
        // A mapped publisher that is itself Callable is read at once, and its single value is
        // handed over through a ScalarSubscription instead of subscribing to it.
        if (r is Callable<*>) {
            val v: R?
            try {
                v = r.call() as R?
            } catch (ex: Throwable) {
                rethrowIfFatal(ex)
                subscriber.onSubscribe(empty)
                subscriber.onError(ex)
                return true
            }
            if (v == null) {
                subscriber.onSubscribe(empty)
                subscriber.onComplete()
                return true
            }
            subscriber.onSubscribe(ScalarSubscription(subscriber, v))
        } else {
            r.subscribe(subscriber)
        }
        return true
    }

    @JvmStatic
    fun AtomicLong.getAndSubtractSaturated(subtract: Long): Long {
        while (true) {
            val r = get()
            // Long.MAX_VALUE marks an unbounded count and is never reduced. The loop retries when
            // another thread changes the value between get() and compareAndSet(), and it returns
            // the value stored after the subtraction.
            if (r == Long.MAX_VALUE) return Long.MAX_VALUE

            var u = r - subtract
            // Subtracting more than the stored count reports the excess and stores 0 instead of a
            // negative count.
            if (u < 0) {
                RxJavaPlugins.onError(IllegalStateException("More produced than requested: $u"))
                u = 0
            }

            if (compareAndSet(r, u)) return u
        }
    }

    @JvmStatic
    fun AtomicLong.getAndAddSaturated(add: Long): Long {
        while (true) {
            val r = get()
            // The same unbounded marker applies, but unlike the subtracting variant this returns
            // the value seen before the add.
            if (r == Long.MAX_VALUE) return Long.MAX_VALUE

            // For example, r = Long.MAX_VALUE - 1 with add = 5 stores Long.MAX_VALUE instead of
            // wrapping negative.
            val u = saturatedAdd(r, add)
            if (compareAndSet(r, u)) return r
        }
    }

    @JvmStatic
    fun isLocationEnabled(contentResolver: ContentResolver?): Boolean {
        // Below Android M the check is skipped and location counts as enabled. A missing setting
        // counts as disabled.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Settings.Secure.getInt(contentResolver, Settings.Secure.LOCATION_MODE) !=
                        Settings.Secure.LOCATION_MODE_OFF
            } catch (ex: Settings.SettingNotFoundException) {
                ex.printStackTrace()
                return false
            }

        } else true
    }

    /**
     * Compares two strings of any length lexicographically
     */
    @JvmStatic
    fun compareStrings(str1: String, str2: String): Int {
        val minimumLength = Math.min(str1.length, str2.length)

        //Compare characters unless one of the strings ends
        var difference = 0
        for (i in 0 until minimumLength) {
            val a = str1[i]
            val b = str2[i]

            if (a != b) {
                difference = a - b
                break
            }
        }

        //If strings match so far but have different lengths,
        //compare by the sum of the remaining characters
        if (difference == 0) {
            // Examples: "a" vs "b" gives -1; "ab" vs "abc" gives -99, the negated code of 'c';
            // equal strings give 0.
            if (str1.length < str2.length) {
                difference = -sumOfChars(str2.substring(minimumLength))
            } else if (str1.length > str2.length) {
                difference = sumOfChars(str1.substring(minimumLength))
            }
        }

        return difference
    }

    // Sum Of Characters in a string
    @JvmStatic
    fun sumOfChars(str: String): Int {
        var sum: Long = 0
        var i = 0
        while (i < str.length) {
            sum += str[i].toLong()
            i++
        }

        // The sum is kept in a Long and then truncated to its low 32 bits.
        return sum.toInt()
    }

    @VisibleForTesting
    @JvmStatic
    fun parseLoadBalancingConfigs(config: Map<String, *>): List<Map<String, *>> {
        val choices: MutableList<Map<String, *>> = ArrayList()
        // An explicit loadBalancingConfig list takes precedence. loadBalancingPolicy is read only
        // when that list yields no entries.
        if (config.containsKey("loadBalancingConfig")) {
            val loadBalancingConfigs =
                JsonUtil.getList(
                    config,
                    "loadBalancingConfig"
                )
            if (loadBalancingConfigs != null) {
                JsonUtil.checkObjectList(loadBalancingConfigs)
            }
            choices.addAll(loadBalancingConfigs as List<Map<String, *>>)
        }
        if (choices.isEmpty()) {
            val policy =
                JsonUtil.getString(
                    config,
                    "loadBalancingPolicy"
                )
            if (policy != null) {
                // Lowercasing with Locale.ROOT keeps the name independent of the device locale,
                // such as Turkish dotless i. The policy gets an empty config.
                choices.add(
                    Collections.singletonMap(
                        policy.lowercase(
                            Locale.ROOT
                        ), Collections.emptyMap<String, Any>()
                    )
                )
            }
        }
        return Collections.unmodifiableList(choices)
    }

    @JvmStatic
    fun parseStatusCodes(serviceConfig: Map<String, *>, key: String): Set<Status.Code>? {
        // A missing key yields null rather than an empty set.
        val statusCodeStrings = JsonUtil.getList(serviceConfig, key) ?: return null
        val codes = EnumSet.noneOf(Status.Code::class.java)
        for (obj in statusCodeStrings) {
            val numericCode: Double
            val code: Status.Code
            // Numbers arrive as Double, so 14.0 is accepted but 14.5 fails the integral check.
            if (obj is Double) {
                numericCode = obj as Double
                val codeValue = numericCode.toInt()
                // Make sure it is an integer and is a valid status code
                Verify.verify(
                    codeValue.toDouble() == numericCode,
                    "Status code %s is not integral",
                    obj
                )
                code = Status.fromCodeValue(codeValue).code
                // The code looked up for codeValue must report the same number back, so numbers
                // with no matching code fail.
                Verify.verify(code.value() == codeValue, "Status code %s is not valid", obj)
            } else if (obj is String) {
                code = try {
                    // A name must match an enum constant exactly, including case.
                    Status.Code.valueOf(obj)
                } catch (iae: IllegalArgumentException) {
                    throw VerifyException("Status code $obj is not valid", iae)
                }

            } else {
                throw VerifyException(
                    "Can not convert status code "
                            + obj
                            + " to Status.Code, because its type is "
                            + obj!!.javaClass
                )
            }
            // EnumSet ignores duplicates, so a code listed twice, or once as a number and once as
            // a name, appears once.
            codes.add(code)
        }
        return Collections.unmodifiableSet(codes)
    }

    /**
     * Loads the providers of [serviceClass] (from the hardcoded classes on Android,
     * else through [ServiceLoader]), keeps the available ones and orders them
     * by priority descending.
     */
    @JvmStatic
    fun <T> loadProviders(
        serviceClass: Class<T>,
        hardcodedClasses: Iterable<Class<*>>?,
        classLoader: ClassLoader?,
        providerFilter: InternalServiceProviders.PriorityAccessor<T>
    ): List<T> {
        var thorough = false
        try {
            // The presence of android.app.Application in the given class loader selects the
            // Android path. Passing false skips static initialization of the probed class.
            Class.forName("android.app.Application", false, classLoader)
            thorough = true
        } catch (ex: Exception) {
            // Application not present
        }

        val hccs: Iterable<T>
        if (thorough) {
            val hcs = ArrayList<T>()
            hccs = hcs
            // On Android ServiceLoader is not used. hardcodedClasses must be non-null here, and
            // each class needs a public no-argument constructor; any failure becomes a
            // ServiceConfigurationError.
            for (hci in hardcodedClasses!!) {
                var hc: T = hci as T
                try {
                    hc = hci.asSubclass(serviceClass).getConstructor().newInstance()
                } catch (cause: Throwable) {
                    throw ServiceConfigurationError(
                        java.lang.String.format(
                            "Provider %s could not be instantiated %s",
                            hci.name,
                            cause
                        ), cause
                    )
                }
                hcs.add(hc)
            }
        } else {
            var hccLoader =
                ServiceLoader.load(serviceClass, classLoader)
            // When the given class loader finds no provider, the lookup is retried with
            // ServiceLoader's default loader.
            if (!hccLoader.iterator().hasNext()) hccLoader =
                ServiceLoader.load(serviceClass)
            hccs = hccLoader
        }
        var outputList: ArrayList<T> = ArrayList<T>()
        for (hc in hccs) {
            // Providers rejected by providerFilter are dropped before sorting.
            if (providerFilter.isAvailable(hc)) outputList.add(hc)
        }

        // reverseOrder turns the ascending priority ordering into highest first.
        outputList.sortWith(Collections.reverseOrder(compareBy { providerFilter.getPriority(it) }))
        return Collections.unmodifiableList(outputList)
    }

    @JvmStatic
    fun createChannelProvider(): LongCounter {
        // A LongAdder counter where the platform has LongAdder, else one on an AtomicLong
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val adder = LongAdder()
            object : LongCounter {
                override fun add(delta: Long) = adder.add(delta)
                override fun value() = adder.sum()
            }
        } else {
            val counter = AtomicLong()
            object : LongCounter {
                override fun add(delta: Long) { counter.addAndGet(delta) }
                override fun value() = counter.get()
            }
        }
    }

    /**
     * Convert a Map<FilterCategory, Subscription> class to Json string
     * @param notifications: The Map<Type, Subscription> to be converted to Json string
     */
    @JvmStatic
    fun notificationFiltersToJson(notifications: HashMap<FilterCategory, Subscription>): JSONObject {
        val data = JSONObject()

        for ((k,v) in notifications) {
            // A JSONException skips only the current category, and the others are still added.
            try {
                val obj = JSONObject()
                obj.put("switch", v.enabled)
                // A negative position leaves out "vibration". CALL entries never carry
                // "enabledItems", and null items give an empty array.
                if (v.position >= 0)
                    obj.put("vibration", v.position)
                if (k != FilterCategory.CALL) {
                    val jsonArray = JSONArray()
                    v.items?.forEach { i -> jsonArray.put(i) }
                    obj.put("enabledItems", jsonArray)
                }
                data.put(k.toString(), obj)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        return data
    }

    /**
     * Create Json string from WatchPrefs data
     * @param data: The WatchPrefs object holding the data
     */
    @JvmStatic
    fun buildSettingsJson(data: WatchPrefs, worldClocks: ArrayList<WorldClockDto>?, notifications: HashMap<FilterCategory, Subscription>?): String {

        val obj = JSONObject()
        // Any exception, including a null worldClocks or notifications, discards the whole object
        // and returns an empty string.
        try {
            obj.put("DNDstatus",data.dndEnabled);
            // Times are sent as minutes after midnight, so 22:30 becomes 1350.
            obj.put("StartTime",(data.dndStartHour * 60 + data.dndStartMinute));
            obj.put("EndTime",(data.dndEndHour * 60 + data.dndEndMinute));
            obj.put("ActivityStatus",data.activityTrackingEnabled);
            val worldClockJsonArray = JSONArray()
            worldClocks!!.forEach { i -> worldClockJsonArray.put(i.toJson()) }
            obj.put("WorldClock", worldClockJsonArray);
            // The mask keeps the low 8 bits, so -1 is sent as 255.
            obj.put("Brightness",data.brightness.toInt() and 0xff);
            obj.put("IsUnitSystemMetric",data.dateFormatMetric);
            // This flag is the inverse of clockFormat24H.
            obj.put("IsHourFormat12H",!data.clockFormat24H);
            obj.put("IsSwitchNotificationOn",data.notificationEnabled);
            obj.put("NotificationFilters", notificationFiltersToJson(notifications!!));
            return obj.toString()
        }catch (ex: Exception) {
            return ""
        }
    }
    /**
     * Check if file exists in asset folder
     * @param aAssetManager:Asset manager where the asset files are located
     * @param aFile: Asset path whose first 22 characters are a prefix that is skipped
     *
     * @return true if the file exists
     */
    @JvmStatic
    fun assetExists(aAssetManager: AssetManager, aFile: String): Boolean {

        // aFile must be at least 22 characters long; a shorter string throws here, outside the
        // try.
        val lFileName = aFile.substring(22)

        try {
            // The stream is opened only to prove the asset exists and is closed at once. Any
            // failure to open returns false.
            val stream = aAssetManager.open(lFileName)
            try {
                stream.close()
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
            return true
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return false
    }

    // Wraps the library's shared empty Runnable in a new Disposable
    @JvmStatic
    fun createScheduler(): Disposable {
        return Disposables.fromRunnable(Functions.EMPTY_RUNNABLE)
    }
    /**
     * Format a count into a string. Shorten it to using multipliers (K) to save space
     * @param aCount: The count
     */
    @JvmStatic
    fun formatCount(aCount: Int): String {

        var outString = ""

        // Examples: 999 gives "999", 1234 gives "1.2K" and 9949 gives "9.9K". Negative counts fall
        // through to plain toString.
        if ((aCount >= 1000) && (aCount < 9950)) {//Lowest count with one decimal place
            val df = DecimalFormat("0.#")
            val value: Double = (aCount.toDouble() / 1000.0)
            outString = "${df.format(value)}K"
        } else if (aCount >= 9950) {//No need for decimal place
            // Examples: 9950 gives "10K", 12345 gives "12K" and 1234567 gives "1,235K".
            val df = DecimalFormat(",###")
            val value: Double = (aCount.toDouble() / 1000.0)
            outString = "${df.format(value)}K"
        } else {
            outString = aCount.toString()
        }

        return outString
    }
    /**
     * Read the content of a text file in asset folder
     * @param aAssetManager:Asset manager where the asset files are located
     * @param aFile: Asset path whose first 22 characters are a prefix that is skipped
     */
    @JvmStatic
    fun readAssetText(aAssetManager: AssetManager, aFile: String): String {

        // The same 22-character precondition applies here.
        val lFileName = aFile.substring(22)
        var text = StringBuilder()
        try {
            aAssetManager.open(lFileName).bufferedReader().use {
                // Lines are joined with "\n", so a final line break is not kept. On a read error
                // the text collected so far is returned.
                text = StringBuilder(it.readLine())
                while (true) {
                    val line = it.readLine() ?: break
                    text.append("\n")
                    text.append(line)
                }
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return text.toString()

    }

    /**
     * Log a permission event to Firebase Analytics, keyed by a readable form of the permission
     */
    @JvmStatic
    fun AnalyticsLogger.Companion.logPermission(
        context: Context,
        event: AnalyticsEvent,
        permission: AppPermission
    ) {
        // Last part of the permission constant, lower case, with spaces instead of underscores
        val permissionName = permission.permissionString.split(".").last()
            .lowercase(Locale.getDefault())
            .replace("_", " ")
        // For example, "android.permission.ACCESS_FINE_LOCATION" becomes "access fine location"
        // before it is passed on.
        val permissionString = permissionName.replaceFirstChar { it.titlecase(Locale.getDefault()) }
        // A non-permission event throws IllegalArgumentException before anything is logged.
        require(event.category == EventCategory.PERMISSION) {
            "This event should be a permission one: $event"
        }
        val bundle = Bundle()
        // The bundle key is the formatted permission, and its value is the event label.
        bundle.putString(permissionString, event.eventName)
        FirebaseAnalytics.getInstance(context).logEvent(event.category.categoryName, bundle)
    }

    // Smallest power of two that is not less than the value
    @JvmStatic
    fun nextPowerOfTwo(value: Int): Int {
        // Examples: 5 gives 4, which has 29 leading zeros, so the result is 1 shl 3 = 8; 8 gives
        // 7, which also yields 8; 1 gives 0 with 32 leading zeros, so the result is 1. Input 0
        // also returns 1 because a shift of 32 is taken modulo 32. Inputs above 2^30 give 1 shl
        // 31, which is Int.MIN_VALUE.
        return 1 shl (32 - Integer.numberOfLeadingZeros(value - 1))
    }

    @JvmStatic
    fun sendAnalyticsConnectionBroadcast(context: Context, status: ConnectionState) {
        // Actions are the package name plus a suffix that sendExplicitBroadcast maps to a
        // receiver. Only the explicit copy is sent here.
        val intent = Intent(context.applicationContext.packageName + ".AnalyticsConnection")
        intent.putExtra("ExtraConnectedStatus", status)
        sendExplicitBroadcast(context, intent)
    }

    @JvmStatic
    fun sendBatteryLevelBroadcast(context: Context, level: Int) {
        val intent = Intent(context.applicationContext.packageName + ".BatteryLevelNotification")
        intent.putExtra("BatteryLevel", level)
        // The implicit broadcast goes out first, then sendExplicitBroadcast sends a copy addressed
        // to the matching receiver.
        context.applicationContext.sendBroadcast(intent)
        sendExplicitBroadcast(context, intent)
    }

    /**
     * Send a copy of the broadcast directly to the app's receiver for its action, if there is one.
     */
    @JvmStatic
    fun sendExplicitBroadcast(context: Context, intent: Intent) {
        val action = intent.action ?: return
        // Removing the package name leaves the suffix. An action with no listed suffix sends
        // nothing.
        val receiverName = when (action.replace(context.applicationContext.packageName, "")) {
            ".BatteryLevelNotification" -> ".BatteryLevelNotificationReceiver"
            ".SoftwareUpdate" -> ".NewSoftwareAvailableReceiver"
            ".AnalyticsConnection" -> ".AnalyticsConnectionReceiver"
            ".WatchDisconnectedNotification" -> ".WatchDisconnectedNotificationReceiver"
            ".ReachGoal" -> ".ReachGoalReceiver"
            ".RequestPairKey" -> ".RequestPairKeyReceiver"
            ".CommandResponseAction" -> ".CommandResponseActionReceiver"
            ".NewTermsAndConditionsAvailable" -> ".NewTermsAndConditionsAvailableReceiver"
            else -> null
        } ?: return
        // Cloning leaves the caller's intent without a component. The explicit component is needed
        // because recent Android releases do not deliver most implicit broadcasts to
        // manifest-declared receivers.
        val explicitIntent = intent.clone() as Intent
        explicitIntent.setComponent(
            ComponentName(
                context.applicationContext.packageName,
                "com.hp.wearable_template_app.receivers" + receiverName
            )
        )
        context.applicationContext.sendBroadcast(explicitIntent)
    }

    @JvmField
    var currentActivity: Activity? = null
    @JvmField
    var userAgent: String? = null
    @JvmField
    var appVersion: String? = null
    @JvmField
    var buildTag: String? = null
    // Watch firmware versions (system attributes 3 and 4), sent in request headers
    @JvmField
    var mcuVersion: String? = null
    @JvmField
    var radVersion: String? = null
}
