/*
 * Drives a character that walks along the x axis toward a target and runs a charge, rise and lower
 * sequence that lifts it up to 40 units. `update` advances an integer state machine and touches
 * actors from two arrays. The states are 0 idle, 1 walking, 2 charging, 3 rising and 4 lowering,
 * with 5 entered after rising when `activate` started the sequence. `draw` picks one of four
 * sprites by state and raises it by the current lift.
 */
package unnamed;

import com.renrolia.SweetBubbles.SpriteManager;

public final class CharacterActor extends Actor {

    public int positionX;

    private float speed;
    private float lift;
    private long elapsed;

    private int nextState;

    public CharacterActor(int positionX, int state) {
        super(0, 4);

        this.armed = false;
    }

    /**
     * Only takes effect from idle; the argument is not read. Setting `nextState` to 5 makes rising
     * end in state 5, which `update`'s switch has no case for, so the lift stays at 40.
     */
    public final void activate(int state) {
        if (this.state == 0) {
            this.state = 2;
            this.nextState = 5;
            this.elapsed = 0l;
        }
    }

    public final void update(long dt, float positionX, Actor[] world, Actor[] world2) {
        switch (state) {
            case 2:
                // Charging lasts until `elapsed` reaches 160 ms. With dt 50 it reads 0, 50, 100,
                // 150, 200, so the switch to rising happens on the fifth call.
                if (elapsed < 160l) {
                    this.elapsed += dt;
                } else {
                    if (this.state == 2) { // Cargar
                        this.state = 3;// Elevarse
                        this.speed = 40.0f;
                        this.nextState = nextState;
                    }
                }
                break;

            case 0:
            case 1:
                // Moves at `moveSpeed` units per second toward the target and clamps, so it never
                // overshoots. With `moveSpeed` 60 and dt 50 a step is 3 units.
                if (this.actorX < positionX) {
                    this.actorX += this.moveSpeed * dt / 1000.f;
                    if (this.actorX > positionX) {
                        this.actorX = positionX;
                    }
                } else {
                    if (this.actorX > positionX) {
                        this.actorX -= this.moveSpeed * dt / 1000.f;
                        if (this.actorX < positionX) {
                            this.actorX = positionX;
                        }
                    }
                }
                if (positionX != this.actorX) {
                    // Only the first on-screen `world` actor is touched, and only once per walk,
                    // because state becomes 1 right after.
                    if (this.state == 0) {
                        int i = 0;
                        findActor:
                        {
                            for (i = 0; i < world.length; i++) {
                                if (WorldMapScreen.isOnScreen(world[i].actorX, WorldMapScreen.houseImage.getWidth())) {
                                    world[i].onTouch(5, 50l, 10);
                                    break findActor;
                                }
                            }
                        }
                        this.state = 1;
                    }
                    // While walking, hits the first enabled `world2` actor whose board span
                    // overlaps this actor's span. Half the height of sprite 1 is used as the
                    // half-width.
                    for (int i = 0; i < world2.length; i++) {
                        if (this.actorX + (this.sprites[1].getHeight() >> 1)> (world2[i].actorX - (WorldMapScreen.boardImage.getWidth() >> 1))
                                && this.actorX - (this.sprites[1].getHeight() >> 1) < (world2[i].actorX + (WorldMapScreen.boardImage.getWidth() >> 1))
                                && world2[i].disabled == false) {
                            world2[i].onTouch(10, 100l, 30);
                            break;
                        }
                    }
                } else {
                    // On arrival after a walk, the first on-screen `world` actor is armed with a
                    // 300 ms timer, or touched if it was already armed.
                    if (this.state == 1) {

                        findActor:
                        {
                            for (int i = 0; i < world.length; i++) {
                                if (WorldMapScreen.isOnScreen(world[i].actorX, WorldMapScreen.houseImage.getWidth())) {
                                    if (!world[i].armed) {
                                        world[i].armed = true;
                                        world[i].startTimer(300l);
                                    } else {
                                        world[i].onTouch(5, 60l, 30);
                                    }
                                    break findActor;
                                }
                            }
                        }
                        this.state = 0;
                    }
                }
                break;

            case 3:// Subir
                // Eases upward: step = (40 - lift) / 10 * 2 + 0.8. From 0 the first step is 8.8,
                // then 7.04 at lift 8.8, shrinking until the clamp at 40 hands over to
                // `nextState`.
                if (lift < 40.0f) {
                    this.speed = Math.abs(40.0f - lift);
                    lift += (this.speed / 10) * 2 + .80f;
                    if (lift >= 40.0f) {
                        lift = 40.0f;
                        this.state = nextState;
                    }
                }
                break;

            case 4:// Bajar
                if (lift > 0) {
                    // Eases downward with the opposite profile. At lift 40 the step is 0.8, at
                    // 39.2 it is 1.0, growing as it falls; going below 0 clamps to 0 and returns
                    // to idle.
                    this.speed = Math.abs(40.0f - lift);
                    lift -= (this.speed / 8) * 2 + .80f;
                    if (lift < 0) {
                        lift = 0;
                        this.state = 0;
                    }
                }
                break;
        }
        // Walking animates sprite 1 and states 4 and 5 animate sprite 2. Charging shows animation
        // 0 of sprite 3 and rising shows animation 1; idle and -1 animate sprite 0.
        if (state != 0 && this.state != -1) {
            if (this.state == 1) {
                sprites[1].update(dt);
            } else {
                if (this.state == 4 || this.state == 5) {//ESPERANDO (POST-CARGA)
                    sprites[2].update(dt);
                } else {
                    if (this.state == 2) {//CARGANDO
                        sprites[3].setAnimation(0);
                    } else {
                        sprites[3].setAnimation(1);
                    }
                }
            }
        } else {
            sprites[0].update(dt);
        }
    }

    public final void onTouch(int state, long delay, int stateTime) {

    }

    public final void draw(ClipPainter g, int actorHeight) {
        switch (state) {
            case -1:
            case 0:
                // Every case subtracts `lift` from y, so the rise moves the sprite up on screen.
                sprites[0].draw(g, SpriteManager.images[110], WorldMapScreen.toScreenX(actorX),
                        (int) this.actorY - (sprites[0].getWidth() >> 1) - (int) lift, 3);
                break;

            case 1:
                sprites[1].draw(g, SpriteManager.images[109], WorldMapScreen.toScreenX(actorX),
                (int) this.actorY - (sprites[1].getWidth() >> 1) - (int) lift, 3);
                break;

            case 2: // Cargando
            case 3:
                sprites[3].draw(g, SpriteManager.images[112], WorldMapScreen.toScreenX(actorX),
                (int) this.actorY - (sprites[3].getWidth() >> 1) - (int) lift, 3);
                break;

            case 4:
            case 5:
                sprites[2].draw(g, SpriteManager.images[111],
                WorldMapScreen.toScreenX(actorX),
                (int) this.actorY - (sprites[2].getWidth() >> 1) - (int) lift, 3);
                break;
        }
        // Resets the clip to the full 128×160 area after drawing.
        g.setClip(0, 0, 128, 160);
    }
}
