// Rewrites the android.support.* references in a jar's classes to their AndroidX names (what the
// Android Gradle Plugin's Jetifier does), for refresh-layout-kernel 2.0.6, which Maven Central
// serves built on the old support library. src/build/aapt.sh runs it on that AAR's classes.jar:
// java -cp asm.jar:asm-commons.jar Jetify.java in.jar out.jar
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.SimpleRemapper;

import java.io.*;
import java.util.*;
import java.util.zip.*;

/**
 * The class keeps no state; main is the whole program, with the input jar as args[0] and the
 * output jar as args[1].
 */
public class Jetify {
    /**
     * Keys and values are JVM internal names, with slashes between packages and $ before a nested
     * class. SimpleRemapper matches whole names only, so RestrictTo$Scope needs its own entry next
     * to RestrictTo. A class left out keeps its support name and is caught by the check after
     * remapping.
     */
    static final String[][] MAP = {
        {"android/support/annotation/ColorInt", "androidx/annotation/ColorInt"},
        {"android/support/annotation/ColorRes", "androidx/annotation/ColorRes"},
        {"android/support/annotation/FloatRange", "androidx/annotation/FloatRange"},
        {"android/support/annotation/IdRes", "androidx/annotation/IdRes"},
        {"android/support/annotation/NonNull", "androidx/annotation/NonNull"},
        {"android/support/annotation/Nullable", "androidx/annotation/Nullable"},
        {"android/support/annotation/RestrictTo", "androidx/annotation/RestrictTo"},
        {"android/support/annotation/RestrictTo$Scope", "androidx/annotation/RestrictTo$Scope"},
        {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
        {"android/support/design/widget/AppBarLayout$OnOffsetChangedListener", "com/google/android/material/appbar/AppBarLayout$OnOffsetChangedListener"},
        {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
        {"android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"},
        {"android/support/v4/view/NestedScrollingChild", "androidx/core/view/NestedScrollingChild"},
        {"android/support/v4/view/NestedScrollingChildHelper", "androidx/core/view/NestedScrollingChildHelper"},
        {"android/support/v4/view/NestedScrollingParent", "androidx/core/view/NestedScrollingParent"},
        {"android/support/v4/view/NestedScrollingParentHelper", "androidx/core/view/NestedScrollingParentHelper"},
        {"android/support/v4/view/ScrollingView", "androidx/core/view/ScrollingView"},
        {"android/support/v4/view/ViewCompat", "androidx/core/view/ViewCompat"},
        {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
        {"android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"},
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
    };

    public static void main(String[] args) throws IOException {
        Map<String, String> map = new HashMap<>();
        // If a key appeared twice, HashMap.put would keep the later pair.
        for (String[] m : MAP) map.put(m[0], m[1]);
        SimpleRemapper remapper = new SimpleRemapper(map);
        List<String> left = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            // Entries are read in order. The current entry's bytes are read in full before
            // getNextEntry moves on.
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // readAllBytes stops at the end of the current entry. A directory entry gives an
                // empty array and is copied unchanged.
                byte[] bytes = in.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    ClassReader cr = new ClassReader(bytes);
                    // Flags 0 make the writer copy max stack, max locals and the stack map frames
                    // as the reader passes them. So no class hierarchy has to be loaded.
                    ClassWriter cw = new ClassWriter(0);
                    cr.accept(new ClassRemapper(cw, remapper), 0);
                    bytes = cw.toByteArray();
                    // ISO-8859-1 maps each byte to one char, so the search sees the raw class
                    // bytes. A string constant holding that text is flagged too, because
                    // ClassRemapper leaves plain strings alone.
                    if (new String(bytes, "ISO-8859-1").contains("android/support/")) left.add(e.getName());
                }
                // Only the name is carried into the new entry. Times and extra fields are dropped,
                // and the entry is compressed with the stream's default method.
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(bytes);
                out.closeEntry();
            }
        }
        // The output jar is already fully written at this point. The non-zero exit only reports
        // the leftover references to the caller.
        if (!left.isEmpty()) {
            System.err.println("android/support references left in: " + left);
            System.exit(1);
        }
    }
}
