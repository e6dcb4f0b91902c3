/*
 * Runs one of two coroutine bodies chosen by caseIndex. Case 0 runs a captured SuspendAction once
 * with ActionTarget.DEFAULT, and case 1 crops the image shown in an IONCAMRImageEditorView,
 * optionally writes it as a JPEG, and finishes the hosting Activity with RESULT_OK. invoke builds
 * a fresh instance through c and then drives it with g. The started flag marks that g's first pass
 * has already run.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.util.Log
import io.ionic.libs.ioncameralib.view.IONCAMRImageEditorView
import java.io.File
import java.io.FileOutputStream

/**
 * caseIndex 0 requires captured to be a SuspendAction, and any other value requires an
 * IONCAMRImageEditorView; a mismatch throws ClassCastException.
 */
class CropAndSaveCoroutine(
  @JvmField val captured: Any,
  completion: ki,
  @JvmField val caseIndex: Byte
) : cq0(2, completion), ScopedAction {

  @JvmField
  var started: Boolean = false

  /**
   * Copies captured into a new instance bound to completion and ignores value; any nonzero
   * caseIndex becomes 1.
   */
  override fun c(completion: ki, value: Any?): ki {
    return when (caseIndex) {
      0.toByte() -> CropAndSaveCoroutine(captured as SuspendAction, completion, 0)
      else -> CropAndSaveCoroutine(captured as IONCAMRImageEditorView, completion, 1)
    }
  }

  override fun g(result: Any?): Any? {
    when (caseIndex) {
      0.toByte() -> {
        if (started) {
          if (started) {
            ResultUtil.checkResult(result)
          } else {
            ErrorUtil.fail("call to 'resume' before 'invoke' with coroutine")
            return null
          }
        } else {
          // The first pass sets started before executing, so a later resume only checks its
          // result.
          ResultUtil.checkResult(result)
          val action = captured as SuspendAction
          started = true
          val outcome = action.execute(ActionTarget.DEFAULT, this)
          // The suspended marker is passed up only when the action itself returned it; any other
          // outcome is discarded.
          if ((if (outcome != bk.COROUTINE_SUSPENDED) tu0.a else outcome) == bk.COROUTINE_SUSPENDED) {
            return bk.COROUTINE_SUSPENDED
          }
        }
        return tu0.a
      }

      else -> {
        val editorView = captured as IONCAMRImageEditorView
        var outcome = result

        if (started) {
          if (!started) {
            ErrorUtil.fail("call to 'resume' before 'invoke' with coroutine")
            return null
          }
          ResultUtil.checkResult(result)
        } else {
          ResultUtil.checkResult(result)

          Log.d("IONCAMRImageEditorView", IONCAMRImageEditorView.a(editorView).frame.toString())
          var dest =
            (IONCAMRImageEditorView.b(editorView).drawable as BitmapDrawable).bitmap
          val frame = IONCAMRImageEditorView.a(editorView).frame
          // Float frame edges are truncated to Int, so left 10.7 with width 100.9 gives left 10
          // and right 110.
          val cropRect = Rect().apply {
            left = frame.left.toInt()
            top = frame.top.toInt()
            right = left + frame.width().toInt()
            bottom = top + frame.height().toInt()
          }

          // Get limit frame:
          val limitFrame = IONCAMRImageEditorView.a(editorView).limitFrame

          Log.d("IONCAMRImageEditorView", cropRect.left.toString() + " " + cropRect.top + " " + frame.width() + " " + frame.height())
          // The crop coordinates are applied in the pixel space of the limitFrame size, so the
          // bitmap is scaled to that size first.
          dest = Bitmap.createScaledBitmap(
            dest,
            limitFrame.width().toInt(),
            limitFrame.height().toInt(),
            false
          )

          started = true
          // Clamp the crop rectangle to the bounds of the scaled bitmap
          val x = if (cropRect.left < 0) 0 else cropRect.left
          val y = if (cropRect.top >= 0) cropRect.top else 0
          outcome = Bitmap.createBitmap(
            dest,
            x,
            y,
            cropRect.width().let { val maxWidth = dest.width - x; if (it > maxWidth) maxWidth else it },
            cropRect.height().let { val maxHeight = dest.height - y; if (it > maxHeight) maxHeight else it }
          )
        }

        // The cropped image
        val resultImage = outcome as Bitmap

        // Save the image to the Uri path, if there is one
        val saveUri: Uri? = editorView.l
        // When l is null, no file is written, and the extra below stores the string "null".
        if (saveUri != null) {
          val path = saveUri.path
          val file = File(path)
          FileOutputStream(file).use { stream ->
            resultImage.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            stream.flush()
          }
        }

        // Assign the intent result data before finishing
        val resultIntent = Intent()
        val key = "IMAGE_EDITOR_OUT_URI_EXTRAS"
        resultIntent.putExtra(key, (editorView.l as Uri?).toString())

        // The request is sucessful so we set the result code to OK.
        (editorView.context as Activity).setResult(Activity.RESULT_OK, resultIntent)
        // We finished the Editor
        (editorView.context as Activity).finish()

        return tu0.a
      }
    }
  }

  /**
   * Runs the body once with the casted completion.
   */
  override fun invoke(scope: Any?, completion: Any?): Any? {
    val typedScope = scope as ak
    val typedCompletion = completion as ki
    return (c(typedCompletion, typedScope) as CropAndSaveCoroutine).g(tu0.a)
  }
}
