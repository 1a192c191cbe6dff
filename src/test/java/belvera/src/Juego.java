package belvera.src;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Arranca la MIDlet en MicroEmulator sin ventana y pulsa sus teclas, como un jugador. */
class Juego {
    static BelveRa iniciar(String... opciones) throws Exception {
        System.setProperty("java.awt.headless", "true");
        List<String> args = new ArrayList<>(Arrays.asList(opciones));
        args.addAll(Arrays.asList("--appclassloader", "system", "belvera.src.BelveRa"));
        MIDletBridge.setCurrentMIDlet(null);
        Headless.main(args.toArray(new String[0]));
        for (int i = 0; i < 400 && MIDletBridge.getCurrentMIDlet() == null; i++) Thread.sleep(25);
        BelveRa belvera = (BelveRa) MIDletBridge.getCurrentMIDlet();
        esperar(belvera, Menu.class);
        return belvera;
    }

    static <T> T esperar(BelveRa belvera, Class<T> pantalla) throws InterruptedException {
        for (int i = 0; i < 400 && !pantalla.isInstance(belvera.display.getCurrent()); i++) Thread.sleep(25);
        assertTrue("shows " + belvera.display.getCurrent(), pantalla.isInstance(belvera.display.getCurrent()));
        return pantalla.cast(belvera.display.getCurrent());
    }

    /** Pulsa la tecla de una acción de juego (Canvas.UP, Canvas.FIRE...). */
    static void pulsar(BelveRa belvera, int... acciones) throws Exception {
        for (int accion : acciones) teclear(belvera, ((Canvas) belvera.display.getCurrent()).getKeyCode(accion));
    }

    /** Pulsa una tecla por su código (Canvas.KEY_NUM0, '#'...). */
    static void teclear(BelveRa belvera, int tecla) throws Exception {
        // como el teléfono: la tecla va a la cola de eventos, y se espera a que se atienda
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(tecla);
        CountDownLatch atendida = new CountDownLatch(1);
        belvera.display.callSerially(atendida::countDown);
        atendida.await(2, TimeUnit.SECONDS);
    }
}
