// Stand-in for Minecraft's signed-in account (net.minecraft.client.User): only the name.
package net.minecraft.client;

public class User {
    private final String name;

    public User(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
