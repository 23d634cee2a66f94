/*
 * Stores the interceptor, or null, in FragmentNavigatorInterceptorHolder; the receiving
 * NavController is never read.
 */
package androidx.navigation.fragment

import androidx.navigation.NavController

fun NavController.setFragmentNavigatorInterceptor(interceptor: FragmentNavigatorInterceptor?) {
    FragmentNavigatorInterceptorHolder.interceptor = interceptor
}
