package androidx.navigation.fragment

/**
 * A hook set on the fragment navigator through setFragmentNavigatorInterceptor.
 */
interface FragmentNavigatorInterceptor

/**
 * Holds the one interceptor for every controller.
 */
object FragmentNavigatorInterceptorHolder {
    @JvmField
    var interceptor: FragmentNavigatorInterceptor? = null
}
