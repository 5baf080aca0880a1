package crashtool;

import android.content.Context;

/**
 * Stand-in for the debug crash tool that the original build bundled under obfuscated names (the
 * library is not identified and not served). The application creates one instance in debuggable
 * builds and keeps it in {@link #instance}; a second install is refused by the caller. The two
 * option arguments are always passed as null and are not used.
 */
public final class CrashTool {
    public static CrashTool instance;

    public final Context context;

    public CrashTool(Context context, Object firstOption, Object secondOption) {
        this.context = context;
    }
}
