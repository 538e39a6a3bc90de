// Condition of the breakpoint on the first line of every script: stop only where the script may have a source map,
// so the debugger can read it before the script runs.
(function () {
  try {
    if (typeof __filename !== 'string') return false;
    var fs = require('fs');
    return fs.existsSync(__filename + '.map') || fs.readFileSync(__filename, 'utf8').indexOf('sourceMappingURL=') !== -1;
  }
  catch (e) {
    return false;
  }
})()
