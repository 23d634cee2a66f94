package unnamed

import com.galrifen.player.mvp.presenter.VideoEditPresenter.OperationCallbacks.OperationItemSelectedLambda

/** Forwards a Boolean to one of the callbacks held by [OperationItemSelectedLambda]'s outer instance, chosen by [branch]. */
class VideoEditToggleAdapter(
    val branch: Int,
    val target: Any,
) : (Boolean) -> Unit {

    override fun invoke(value: Boolean) {
        // Branches 0 and 1 both reach primaryCallback, and any other value throws
        // NullPointerException.
        when (branch) {
            // A target that is not an OperationItemSelectedLambda makes the cast throw
            // ClassCastException.
            0 -> (target as OperationItemSelectedLambda).outer.primaryCallback.invoke(value)
            1 -> (target as OperationItemSelectedLambda).outer.primaryCallback.invoke(value)
            2 -> (target as OperationItemSelectedLambda).outer.secondaryCallback.invoke(value)
            else -> throw NullPointerException()
        }
    }
}
