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

    /** Espera a que se muestre una pantalla de esa clase; un Nivel, el que guarda belvera.nivel. */
    static <T> T esperar(BelveRa belvera, Class<T> pantalla) throws InterruptedException {
        for (int i = 0; i < 400 && !muestra(belvera, pantalla); i++) Thread.sleep(25);
        assertTrue("shows " + belvera.display.getCurrent(), muestra(belvera, pantalla));
        return pantalla.cast(belvera.display.getCurrent());
    }

    private static boolean muestra(BelveRa belvera, Class<?> pantalla) {
        Object actual = belvera.display.getCurrent();
        return pantalla.isInstance(actual) && (!(actual instanceof Nivel) || actual == belvera.nivel);
    }

    /** Desde el menú principal: elige el nivel n subiendo con UP y lo juega. */
    static Nivel jugar(BelveRa belvera, int n) throws Exception {
        pulsar(belvera, Canvas.FIRE);
        esperar(belvera, ElegirNivel.class);
        for (int i = 1; i < n; i++) pulsar(belvera, Canvas.UP);
        pulsar(belvera, Canvas.FIRE);
        return esperar(belvera, Nivel.class);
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

    static int[][] copia(int[][] tablero) {
        int[][] copia = new int[tablero.length][];
        for (int i = 0; i < tablero.length; i++) copia[i] = tablero[i].clone();
        return copia;
    }
}
