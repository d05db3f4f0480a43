# Build/390 helpset, read by the help engine: its map and the engine that reads the map
title=Build/390 Help
home=top
view=B390
engine=Build390.Utilities.help.B390Engine
map=B390.map
charset=US-ASCII
