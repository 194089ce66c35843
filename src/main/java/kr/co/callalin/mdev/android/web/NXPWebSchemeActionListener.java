package kr.co.callalin.mdev.android.web;

/**
 * Called instead of loading a page whose URL starts with the registered scheme.
 */
public interface NXPWebSchemeActionListener {
    void actionPerformed(String scheme, String url);
}
