/*
 * Handles touches over an image that has three draggable points. One finger that lands within 35
 * dp of a point moves that point; otherwise it pans the image, and two or more fingers pinch-zoom
 * and pan. The target is chosen once at first touch, and events are then read until every finger
 * lifts. The point, scale, offset and magnifier states are shared with the caller, and the
 * magnifier position is set unspecified whenever something moves.
 */
package iyok.com.anglemeterproplus

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.dp

/**
 * 圖像對象拖曳的單點觸碰與捏合縮放
 * Single-point Touch and Pinch Zoom for Image Object Drag
 */
class PointerGestureHandler(
    private val p1: MutableState<Offset>,
    private val vertex: MutableState<Offset>,
    private val p2: MutableState<Offset>,
    private val magnifierPosition: MutableState<Offset>,
    private val scale: MutableState<Float>,
    private val offset: MutableState<Offset>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitEachGesture {
            // requireUnconsumed = false lets a gesture start even if another handler already
            // consumed the down event.
            val down = awaitFirstDown(requireUnconsumed = false)
            
            val grabDistancePx = 35.dp.toPx()
            
            // Touch positions are compared directly with the stored points, so those points must
            // be in this input area's pixel space.
            val dP1 = (down.position - p1.value).getDistance()
            val dV = (down.position - vertex.value).getDistance()
            val dP2 = (down.position - p2.value).getDistance()
            
            // The vertex takes priority over the end points when several are within reach
            var activeNode = if (dV < grabDistancePx) 1 else if (dP1 < grabDistancePx) 0 else if (dP2 < grabDistancePx) 2 else -1
            
            do {
                val event = awaitPointerEvent()
                val changes = event.changes
                
                if (changes.isEmpty()) break
                
                val allReleased = changes.none { it.pressed }
                if (allReleased) break
                
                if (changes.size >= 2) {
                    magnifierPosition.value = Offset.Unspecified
                    
                    // After a second finger arrives, the grabbed point stays released for the rest
                    // of the gesture, so returning to one finger pans the image.
                    activeNode = -1
                    
                    val zoom = event.calculateZoom()
                    val pan = event.calculatePan()
                    
                    if (zoom != 1f || pan != Offset.Zero) {
                        // Scale is clamped to 0.5–8; for example, 6 × 1.5 = 9 is held at 8.
                        scale.value = (scale.value * zoom).coerceIn(0.5f, 8f)
                        offset.value = offset.value + pan
                        
                        changes.forEach { 
                            it.consume() 
                        }
                    }
                }
                else if (changes.size == 1) {
                    val change = changes[0]
                    // This is the per-event movement, so repeated events add up to the full drag.
                    val pan = change.position - change.previousPosition
                    
                    if (activeNode != -1) {
                        when (activeNode) {
                            0 -> { p1.value = p1.value + pan }
                            1 -> { vertex.value = vertex.value + pan }
                            2 -> { p2.value = p2.value + pan }
                        }
                        magnifierPosition.value = Offset.Unspecified
                        change.consume()
                    }
                    else {
                        // A stationary single touch is left unconsumed for other handlers.
                        if (pan != Offset.Zero) {
                            offset.value = offset.value + pan
                            magnifierPosition.value = Offset.Unspecified
                            change.consume()
                        }
                    }
                }
            } while (changes.any { it.pressed })
            
            // Runs after release or an empty event, so the magnifier is hidden at every gesture
            // end.
            magnifierPosition.value = Offset.Unspecified
        }
    }
}
