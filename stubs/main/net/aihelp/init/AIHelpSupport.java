package net.aihelp.init;

/** Stand-in for the AIHelp SDK's AIHelpSupport (not the real library): notes that the chat was opened. */
public final class AIHelpSupport {
    private AIHelpSupport() {
    }

    public static void showConversation() {
        System.out.println("AIHelpSupport.showConversation()");
        System.out.flush();
    }
}
