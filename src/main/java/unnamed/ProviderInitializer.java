package unnamed;

import android.content.Context;
import android.content.pm.ProviderInfo;

/** A provider that takes its ProviderInfo itself in place of ContentProvider.attachInfo. */
public interface ProviderInitializer {
    /**
     * Receives the provider's context together with the ProviderInfo it is attached with.
     */
    void attachProviderInfo(Context context, ProviderInfo info);
}
