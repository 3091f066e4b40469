package com.solvono.mymessagebox.gui.lite;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

/**
 * Animation of the dictionary update form: a gauge that moves while the update runs, labelled with
 * the number of messages taken so far. It ends once the form is no longer active or its animation
 * is stopped.
 */
final class DictionaryUpdateAnimation implements Runnable {

    private PlainDictionaryUpdatingActionForm updateForm = null;
    private Gauge progress = null;

    DictionaryUpdateAnimation(final PlainDictionaryUpdatingActionForm form, final Form display) {
        this.updateForm = form;
        this.progress = new Gauge("Checking for updates...", false, Gauge.INDEFINITE, Gauge.INCREMENTAL_UPDATING);
        display.append(progress);
    }

    public void run() {
        PlainDictionaryUpdatingActionForm.getLogger().debug("Animation started");
        while(updateForm.active && !updateForm.animationStopped) {
            // The handler is set before updateStarted.
            if(updateForm.updateStarted) {
                progress.setLabel("Messages added:"+PlainDictionaryUpdatingActionForm.getUpdateHandler(updateForm).getNumberOfMessageUpdatesDone());
            }
            progress.setValue(Gauge.INCREMENTAL_UPDATING);
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                PlainDictionaryUpdatingActionForm.getLogger().warn(e);
            }
        }
        progress.setValue(Gauge.INCREMENTAL_IDLE);
        PlainDictionaryUpdatingActionForm.getLogger().debug("Animation ended");
    }

}//end DictionaryUpdateAnimation
