// Jetifier in reverse mode (AndroidX -> support library) over AARs: run by tools/android-res.sh as
// java -cp <jetifier-processor and its dependencies> tools/Dejetify.java <in.aar> <out.aar> [<in.aar> <out.aar> ...]
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;
import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

public class Dejetify {
    public static void main(String[] args) {
        Set<FileMapping> files = new LinkedHashSet<>();
        // Arguments are taken in pairs, input AAR then output AAR, in the order given; an odd last
        // argument is dropped, and with fewer than two nothing is transformed.
        for (int i = 0; i + 1 < args.length; i += 2) files.add(new FileMapping(new File(args[i]), new File(args[i + 1])));
        // config, reversedMode, rewritingSupportLib, useFallbackIfTypeIsMissing, allowAmbiguousPackages, stripSignatures,
        // dataBindingVersion, timestampsPolicy (the standalone jetifier's -r defaults)
        Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(), true, false, true, false, false,
                null, TimestampsPolicy.Companion.getKEEP_PREVIOUS()).transform2(files, false, false);
    }
}
