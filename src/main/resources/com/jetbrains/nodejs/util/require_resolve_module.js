// Prints the folder of the package named by the last argument, looked up as require() does from the working dir.
var fs = require('fs');
var path = require('path');
var name = process.argv[process.argv.length - 1];
var dirs = require.resolve.paths(name) || [];
for (var i = 0; i < dirs.length; i++) {
  var dir = path.join(dirs[i], name);
  if (fs.existsSync(path.join(dir, 'package.json'))) {
    console.log(dir);
    process.exit(0);
  }
}
process.exit(1);
