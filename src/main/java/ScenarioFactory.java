/**
 * Predefined game setups.
 * <p>
 * These helpers build pre-configured board states by instantiating players,
 * placing pieces at specific vertices and cells, distributing resources,
 * and simulating turns to reach a predefined game phase.
 */

public final class ScenarioFactory
{
  /**
   * 7x7 terrain grid in which -2 marks every off-board cell and -1 the single centre cell. The
   * other 18 cells hold kinds 0 to 4 in counts 4, 3, 4, 4, 3, the same as Card.TILE_COUNTS.
   */
  private static final int[][] BOARD_TERRAIN=new int[][]{{-2,-2,-2,-2,-2,-2,-2},
                                                 {-2,-2,-2,2,-2,-2,-2},
                                                 {-2,3,4,0,0,2,-2},
                                                 {-2,0,4,-1,3,3,-2},
                                                 {-2,2,1,4,1,3,-2},
                                                 {-2,-2,2,1,0,-2,-2},
                                                 {-2,-2,-2,-2,-2,-2,-2}};
  /**
   * Aligned cell for cell with BOARD_TERRAIN: -1 wherever terrain is -2, 0 at the -1 centre cell,
   * and a value from 2 to 12 on each of the other 18 cells, none of them 7.
   */
  private static final int[][] BOARD_NUMBERS=new int[][]{{-1,-1,-1,-1,-1,-1,-1},
                                               {-1,-1,-1,4,-1,-1,-1},
                                               {-1,9,2,5,6,9,-1},
                                               {-1,3,8,0,12,4,-1},
                                               {-1,3,5,10,8,10,-1},
                                               {-1,-1,6,11,11,-1,-1},
                                               {-1,-1,-1,-1,-1,-1,-1}};

  /**
   * Creates a minimal game state with the base board
   * and three default players.
   */
  public static GameState createBase()
  {
    HexBoard map=HexBoard.build(BOARD_TERRAIN,BOARD_NUMBERS,HexBoard.sequence);
    GameState game=new GameState(map);
    GameMenuScreen player0=new GameMenuScreen(LocaleStrings.getStringArray(0)[3],3);
    AiPlayer player1=new AiPlayer(LocaleStrings.getStringArray(0)[0],3,3,3,0);
    AiPlayer player2=new AiPlayer(LocaleStrings.getStringArray(0)[2],3,3,3,2);
    // The addPlayer order sets the indices 0, 1 and 2 that every later getPlayer call relies on.
    game.addPlayer(player0);
    game.addPlayer(player1);
    game.addPlayer(player2);
    return game;
  }

  /**
   * Simulates the initial placement of settlements and roads.
   * Moves the game to the start of the opening phase.
   */
  public static GameState createSetup()
  {
    // Each create method starts by calling the previous one, so every call builds a fresh chain
    // from createBase and no state is shared between calls.
    GameState state=ScenarioFactory.createBase();
    HexBoard board=state.getBoard();
    Unit p0=state.getPlayer(0);
    Unit p1=state.getPlayer(1);
    Unit p2=state.getPlayer(2);
    // Placements run p0, p1, p2, then p2, p1, p0. Each road is taken by road index from the vertex
    // of the settlement just placed.
    p0.addSettlement(board.vertexAt(3,1,3));
    p0.addRoad(board.vertexAt(3,1,3).getRoad(1));
    p1.addSettlement(board.vertexAt(2,4,4));
    p1.addRoad(board.vertexAt(2,4,4).getRoad(0));
    p2.addSettlement(board.vertexAt(5,4,0));
    p2.addRoad(board.vertexAt(5,4,0).getRoad(1));
    p2.addSettlement(board.vertexAt(5,2,0));
    p2.addRoad(board.vertexAt(5,2,0).getRoad(2));
    p1.addSettlement(board.vertexAt(4,4,4));
    p1.addRoad(board.vertexAt(4,4,4).getRoad(1));
    p0.addSettlement(board.vertexAt(3,2,4));
    p0.addRoad(board.vertexAt(3,2,4).getRoad(1));
    p0.addResources(new int[]{1,0,0,0,1});
    p1.addResources(new int[]{1,1,0,0,1});
    p2.addResources(new int[]{1,0,1,0,0});
    // playerCount<<1 is twice the player count: six advances for three players, one per settlement
    // placed above.
    for (int i=0; i<(state.getPlayerCount()<<1); ++i)
    {
      state.advanceTurn();
    }
    // Distances are updated only after every piece is placed and the turns have advanced.
    state.updateDistances();
    return state;
  }

  /**
   * Builds on the setup state and accumulates income.
   */
  public static GameState createStart()
  {
    GameState state=ScenarioFactory.createSetup();
    state.accumulateIncome(4,true);
    return state;
  }

  /**
   * Sets new resource allocations for the second phase.
   */
  public static GameState createSecond()
  {
    GameState state=ScenarioFactory.createStart();
    Unit p0=state.getPlayer(0);
    Unit p1=state.getPlayer(1);
    Unit p2=state.getPlayer(2);
    // All five counts are zeroed before adding, so each new array becomes the exact holding rather
    // than adding to the earlier income.
    for (int i=0; i<5; ++i)
    {
      p0.resetResource(i,0);
      p1.resetResource(i,0);
      p2.resetResource(i,0);
    }
    p0.addResources(new int[]{4,2,2,0,1});
    p1.addResources(new int[]{1,2,0,0,2});
    p2.addResources(new int[]{1,1,0,0,1});
    return state;
  }

  /**
   * Extends the scenario with additional roads and further income.
   */
  public static GameState createThird()
  {
    GameState state=ScenarioFactory.createSecond();
    HexBoard board=state.getBoard();
    Unit p0=state.getPlayer(0);
    Unit p1=state.getPlayer(1);
    // These roads come from a cell's edge index rather than a vertex's road index. Each
    // accumulateIncome call runs after the road before it, with 5 and then 8.
    p0.addRoad(board.cellAt(3,1).getEdge(2));
    state.accumulateIncome(5,true);
    p1.addRoad(board.cellAt(2,4).getEdge(5));
    state.accumulateIncome(8,true);
    return state;
  }

  /**
   * Advances the game deeper with additional settlements and resources.
   */
  public static GameState createFourth()
  {
    GameState state=ScenarioFactory.createThird();
    HexBoard board=state.getBoard();
    Unit p0=state.getPlayer(0);
    Unit p1=state.getPlayer(1);
    Unit p2=state.getPlayer(2);
    for (int i=0; i<5; ++i)
    {
      p0.resetResource(i,0);
      p1.resetResource(i,0);
      p2.resetResource(i,0);
    }
    p0.addResources(new int[]{1,1,1,1,1});
    p1.addResources(new int[]{3,1,0,2,0});
    p2.addResources(new int[]{0,2,1,3,2});
    // p0 and p1 get their settlements before their roads, but p2's two roads come before its
    // settlement at vertexAt(5,3,0).
    p0.addSettlement(board.vertexAt(4,3,4));
    p0.addRoad(board.cellAt(4,3).getEdge(4));
    p0.addRoad(board.cellAt(3,3).getEdge(2));
    p1.addSettlement(board.vertexAt(1,2,3));
    p1.addRoad(board.cellAt(1,3).getEdge(1));
    p2.addRoad(board.cellAt(5,2).getEdge(4));
    p2.addRoad(board.cellAt(5,3).getEdge(5));
    p2.addSettlement(board.vertexAt(5,3,0));
    return state;
  }

  /**
   * Produces the final configuration with longest road evaluation.
   */
  public static GameState createFinal()
  {
    GameState state=ScenarioFactory.createFourth();
    Unit p0=state.getPlayer(0);
    Unit p1=state.getPlayer(1);
    Unit p2=state.getPlayer(2);
    for (int i=0; i<5; ++i)
    {
      // Zeroed again so the amounts below replace what createFourth left.
      p0.resetResource(i,0);
      p1.resetResource(i,0);
      p2.resetResource(i,0);
    }
    p0.addResources(new int[]{0,1,2,1,1});
    p1.addResources(new int[]{2,0,1,1,0});
    p2.addResources(new int[]{1,1,0,0,2});
    p0.addDevCard(1);
    // Longest road is evaluated last, once the roads from every earlier step are on the board.
    state.updateLongestRoad();
    return state;
  }
}
