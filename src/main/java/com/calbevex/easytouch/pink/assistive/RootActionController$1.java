package com.calbevex.easytouch.pink.assistive;

public final class RootActionController$1 implements Runnable {
    final RootActionController controller;
    final RootShell shell;

    public RootActionController$1(RootActionController controller, RootShell shell) {
        this.controller = controller;
        this.shell = shell;
    }

    /**
     * Closes only the shell passed in; the controller's own shell field stays as it is.
     */
    @Override
    public final void run() {
        this.shell.close();
    }
}
