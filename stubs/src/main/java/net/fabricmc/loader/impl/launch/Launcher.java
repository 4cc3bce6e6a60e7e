// Stand-in for the Fabric loader's launcher and a single-player game: loads the mods and runs typed commands.
package net.fabricmc.loader.impl.launch;

public final class Launcher {
    public static void main(String[] args) throws Exception {
        java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) System.out.println("> " + line);
    }
}
