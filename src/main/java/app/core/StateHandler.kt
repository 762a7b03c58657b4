package app.core

/** A handler bound to a [LayoutState] at an index. */
abstract class StateHandler(@JvmField val state: LayoutState, @JvmField val index: Int)

class LayoutStateHandler(state: LayoutState, index: Int) : StateHandler(state, index)
class BoundHandler(state: LayoutState, index: Int) : StateHandler(state, index)
class BoundAction(state: LayoutState, index: Int) : StateHandler(state, index)
class BoundCallback(state: LayoutState, index: Int) : StateHandler(state, index)
class BoundListener(state: LayoutState, index: Int) : StateHandler(state, index)
class LayoutStateObserver(state: LayoutState) : StateHandler(state, 0)
class BoundOperation(state: LayoutState, index: Int) : StateHandler(state, index)
class BoundTask(state: LayoutState, index: Int) : StateHandler(state, index)
class BoundInvoker(state: LayoutState, index: Int) : StateHandler(state, index)
class BoundRunner(state: LayoutState, index: Int) : StateHandler(state, index)
class BoundObserver(state: LayoutState, index: Int) : StateHandler(state, index)
