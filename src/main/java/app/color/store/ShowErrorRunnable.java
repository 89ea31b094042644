/*
 * Shows the task's image-load error dialog; RenderTask posts it to the UI thread.
 */
package app.color.store;

class ShowErrorRunnable implements Runnable {
    final RenderTask renderTask;

    ShowErrorRunnable(RenderTask task) {
        this.renderTask = task;
    }

    @Override
    public void run() {
        renderTask.imageData.showErrorDialog(renderTask.activity);
    }
}
