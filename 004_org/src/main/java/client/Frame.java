package client;

/** The element of the flag arrays that TaskHandle and LaunchIconComposable test. */
public class Frame implements org.lorvenor.Flags.Frame {
}
