// Preloaded into an express generator: those of express 3 and older were written for node < 10 and call
// fs.writeFile without a callback, which newer node refuses; such calls write synchronously instead.
var fs = require('fs');
var writeFile = fs.writeFile;
fs.writeFile = function (path, data, options, callback) {
  if (typeof options === 'function' || typeof callback === 'function') {
    return writeFile.apply(fs, arguments);
  }
  fs.writeFileSync(path, data, options);
};
